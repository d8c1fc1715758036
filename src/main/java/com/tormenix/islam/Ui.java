/*
 * Builds a colour palette once per instance from the "dark" preference, which defaults to dark
 * when unset. It also provides factories for TextViews and for rounded, gradient and ripple
 * backgrounds. All sizes are given in dp and converted through the screen density d. Colours are
 * fixed in the constructor, so switching theme needs a new Ui.
 */
package com.tormenix.islam;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

// الثيم والعناصر البنيوية المشتركة بين الواجهات
public class Ui {

    public final Context c;
    /**
     * Screen density in pixels per dp, used by dp().
     */
    public final float d;
    public final boolean dark;

    /**
     * Each field is assigned once by whichever theme branch runs. RIP is a translucent ripple
     * colour: white in the dark theme and black in the light one.
     */
    public final int BG, CARD, CARD2, TXT, SUB, ACC, ONACC, CHIP, LINE, GOLD, HL, RIP;
    public final Typeface MED = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    public Ui(Context c) { this.c = c; d = c.getResources().getDisplayMetrics().density; dark = Data.prefs(c).getBoolean("dark", true);
        if (dark) {
            BG = Color.parseColor("#0A1310"); CARD = Color.parseColor("#13201A"); CARD2 = Color.parseColor("#1B2B23");
            TXT = Color.parseColor("#F2F7F4"); SUB = Color.parseColor("#98AFA2"); ACC = Color.parseColor("#3DDC97");
            ONACC = Color.parseColor("#06251A"); CHIP = Color.parseColor("#20322A"); LINE = Color.parseColor("#2A3D34");
            GOLD = Color.parseColor("#E7C36B"); HL = Color.parseColor("#1F4A36"); RIP = Color.parseColor("#33FFFFFF");
        } else {
            BG = Color.parseColor("#F6F9F7"); CARD = Color.parseColor("#FFFFFF"); CARD2 = Color.parseColor("#EAF3EE");
            TXT = Color.parseColor("#10201A"); SUB = Color.parseColor("#5B6E64"); ACC = Color.parseColor("#0E6B46");
            ONACC = Color.parseColor("#FFFFFF"); CHIP = Color.parseColor("#E4EFE9"); LINE = Color.parseColor("#D8E5DF");
            GOLD = Color.parseColor("#96690F"); HL = Color.parseColor("#D6EEDF"); RIP = Color.parseColor("#22000000");
        }
    }

    /**
     * Rounds to the nearest pixel. For example, 3.5 dp at density 3 gives 10.5 + 0.5 = 11.0, which
     * becomes 11.
     */
    public int dp(float v) { return (int) (v * d + .5f); }

    public GradientDrawable rr(int color, float radiusDp) {
        GradientDrawable g = new GradientDrawable(); g.setColor(color);
        g.setCornerRadius(dp(radiusDp)); return g;
    }

    public GradientDrawable rr(int color, float radiusDp, int strokeDp, int strokeColor) {
        GradientDrawable g = rr(color, radiusDp);
        // A zero or negative stroke width draws no border.
        if (strokeDp > 0) g.setStroke(dp(strokeDp), strokeColor);
        return g;
    }

    public GradientDrawable grad(int a, int b, float radiusDp, int strokeColor) {
        // Fills from colour a at the top to colour b at the bottom.
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{a, b});
        g.setCornerRadius(dp(radiusDp));
        // A strokeColor of 0 (fully transparent) means no border. Any other colour always draws a
        // 1 dp border.
        if (strokeColor != 0) g.setStroke(dp(1), strokeColor);
        return g;
    }

    public Drawable rip(int color, float radiusDp, int strokeDp, int strokeColor) {
        // Ripples in the theme's RIP colour over the rounded background, so every ripple button
        // shares one press colour.
        return new RippleDrawable(ColorStateList.valueOf(RIP), rr(color, radiusDp, strokeDp, strokeColor), null);
    }

    public Drawable ripGrad(int a, int b, float radiusDp, int strokeColor) {
        return new RippleDrawable(ColorStateList.valueOf(RIP), grad(a, b, radiusDp, strokeColor), null);
    }

    public TextView text(String s, float sizeSp, int color) {
        TextView tv = new TextView(c); tv.setText(s); tv.setTextSize(sizeSp); tv.setTextColor(color); return tv;
    }

    public TextView bold(String s, float sizeSp, int color) {
        TextView tv = text(s, sizeSp, color); tv.setTypeface(MED); return tv;
    }

    public TextView cap(String s, float sizeSp, int color) {
        // Adds letter spacing of 0.05 em to the plain text style.
        TextView tv = text(s, sizeSp, color); tv.setLetterSpacing(0.05f); return tv;
    }

    // زر أيقونة دائري
    public TextView icon(String symbol, float sizeSp, int color, Runnable action) {
        TextView tv = text(symbol, sizeSp, color); tv.setGravity(Gravity.CENTER);
        // A 40 dp minimum size with the 20 dp corner radius below makes a circle when the view
        // stays square. Wider content turns the background into a pill.
        tv.setMinWidth(dp(40)); tv.setMinHeight(dp(40)); tv.setPadding(dp(6), dp(6), dp(6), dp(6));
        // A transparent fill leaves only the ripple visible on press.
        tv.setBackground(rip(Color.TRANSPARENT, 20, 0, 0));
        // When action is null no listener is set, so the view does not react to taps.
        if (action != null) tv.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { action.run(); } });
        return tv;
    }

    public TextView pill(String s, float sizeSp, int color, int bg, int stroke, Runnable action) {
        TextView tv = bold(s, sizeSp, color); tv.setGravity(Gravity.CENTER);
        tv.setPadding(dp(12), dp(8), dp(12), dp(8));
        // Any nonzero stroke colour draws a 1 dp border. A stroke of 0 draws none.
        tv.setBackground(rip(bg, 20, stroke == 0 ? 0 : 1, stroke));
        if (action != null) tv.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { action.run(); } });
        return tv;
    }

    public void click(View v, final Runnable r) {
        // Replaces any earlier listener on v. r must not be null, because it runs on every click.
        v.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View x) { r.run(); } });
    }

    /**
     * GONE also removes the view's space from the layout, unlike INVISIBLE.
     */
    public void show(boolean b, View v) { v.setVisibility(b ? View.VISIBLE : View.GONE); }
}
