/*
 * Shared test helpers: start the app as the launcher does (MainActivity with the splash let pass),
 * find views by their text, tap them, and follow the intent that a screen started to the activity
 * it names, as the system would.
 */
package com.tormenix.islam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TestUtil {
    /** MainActivity as the launcher starts it, splash passed. */
    public static MainActivity main() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(5000);
        return a;
    }

    public static void idle(long ms) { ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS); }

    public static View root(Activity a) { return a.getWindow().getDecorView(); }

    /** Every view under v whose text contains s, in layout order. */
    public static List<TextView> all(View v, String s) {
        List<TextView> out = new ArrayList<>();
        collect(v, s, out);
        return out;
    }

    static void collect(View v, String s, List<TextView> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(s)) out.add((TextView) v);
        if (v instanceof ViewGroup && !(v instanceof ListView && !((ListView) v).isShown()))
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), s, out);
    }

    /** The first visible view whose text contains s; fails when there is none. */
    public static TextView find(View v, String s) {
        List<TextView> l = all(v, s);
        if (l.isEmpty()) throw new AssertionError("no view shows \"" + s + "\"");
        return l.get(0);
    }

    public static boolean shows(View v, String s) { return !all(v, s).isEmpty(); }

    public static void tap(View v, String s) {
        View t = find(v, s);
        while (!t.hasOnClickListeners() && t.getParent() instanceof View) t = (View) t.getParent();
        t.performClick();
        idle(0);
    }

    /** The latest dialog, its list laid out so that its rows can be found and tapped. */
    public static AlertDialog dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d == null) throw new AssertionError("no dialog");
        View w = d.getWindow().getDecorView();
        w.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        w.layout(0, 0, 1080, w.getMeasuredHeight());
        return d;
    }

    /** Taps row i of the list inside the latest dialog. */
    public static void pickInDialog(int i) {
        ListView lv = listIn(dialog().getWindow().getDecorView());
        Shadows.shadowOf(lv).performItemClick(i);
        idle(0);
    }

    static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = listIn(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    /** The activity that a started the last, created and resumed from that intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity a, Class<T> cls) {
        Intent in = Shadows.shadowOf(a).getNextStartedActivity();
        if (in == null || !cls.getName().equals(in.getComponent().getClassName()))
            throw new AssertionError("expected " + cls.getSimpleName() + ", got " + in);
        T t = Robolectric.buildActivity(cls, in).setup().get();
        idle(0);
        return t;
    }
}
