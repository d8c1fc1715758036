/*
 * The Prayer tab. build() lays out, from the saved settings: the place (Loc) with the buttons that
 * fix it from the device or pick a city from a searchable list; today's six times from Prayer.times
 * with the next prayer marked and a countdown that tick() updates every second; the method note and
 * the qibla button; the prayer-notification settings (PrayerNotify) and the adhkar-notification
 * switch (AdhkarNotify). Every change saves, re-syncs the alarms and builds the screen again.
 */
package com.tormenix.islam;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class PrayerActivity extends Activity {
    static final String[] KEY = {"fajr", "shuruq", "dhuhr", "asr", "maghrib", "isha"};
    static final int[] REMIND = {0, 5, 10, 15, 20, 30};
    Ui ui;
    LinearLayout root;
    TextView[] rows = new TextView[6];
    TextView nextLine, countLine;
    /** After a refused location request the place note says to pick a city. */
    boolean refused;
    MediaPlayer player;
    final Handler h = new Handler(android.os.Looper.getMainLooper());
    final Runnable ticker = new Runnable() { public void run() { tick(); h.postDelayed(this, 1000); } };

    interface Pick { void on(int pos); }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Data.tvScale(base));
    }

    @Override
    protected void onCreate(Bundle s) {
        super.onCreate(s);
        Data.init(this);
        ui = new Ui(this);
        getWindow().setStatusBarColor(ui.BG);
        getWindow().setNavigationBarColor(ui.BG);
        if (!ui.dark) {
            int f = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (Build.VERSION.SDK_INT >= 26) f |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            getWindow().getDecorView().setSystemUiVisibility(f);
        }
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutDirection(Tr.dir(this));
        root.setBackgroundColor(ui.BG);
        root.setPadding(ui.dp(14), ui.dp(6), ui.dp(14), ui.dp(16));
        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(ui.BG);
        scroll.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(Nav.attach(this, scroll, Nav.PRAYER));
    }

    // Built again on resume, so the permission notes follow a return from the system settings.
    @Override protected void onResume() { super.onResume(); build(); h.post(ticker); }

    @Override protected void onPause() {
        super.onPause();
        h.removeCallbacks(ticker);
        if (player != null) { player.release(); player = null; }
    }

    TextView add(TextView v, int top) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = ui.dp(top);
        root.addView(v, lp);
        return v;
    }

    TextView note(String key, Runnable r) {
        TextView v = add(ui.text(Tr.t(this, key), 11, r == null ? ui.SUB : ui.GOLD), 6);
        if (r != null) ui.click(v, r);
        return v;
    }

    TextView button(String s, boolean on, Runnable r) {
        return ui.pill(s, 13, on ? ui.ONACC : ui.TXT, on ? ui.ACC : ui.CHIP, 0, r);
    }

    LinearLayout row(View... vs) {
        LinearLayout l = new LinearLayout(this);
        for (View v : vs) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMarginEnd(ui.dp(6));
            lp.topMargin = ui.dp(6);
            l.addView(v, lp);
        }
        root.addView(l);
        return l;
    }

    /** A labelled setting whose value button opens a list. */
    void setting(final String key, String value, final String[] items, final Pick p) {
        add(ui.text(Tr.t(this, key), 13, ui.TXT), 10);
        row(button(value, false, new Runnable() { public void run() {
            choose(Tr.t(PrayerActivity.this, key), null,
                    new ArrayAdapter<>(PrayerActivity.this, android.R.layout.simple_list_item_1, items), p);
        }}));
    }

    void choose(String title, View top, ListAdapter ad, final Pick p) {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        if (top != null) box.addView(top);
        ListView lv = new ListView(this);
        lv.setLayoutDirection(Tr.dir(this));
        lv.setAdapter(ad);
        box.addView(lv);
        final AlertDialog d = new AlertDialog.Builder(this).setTitle(title).setView(box)
                .setNegativeButton(Tr.t(this, "close"), null).create();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
                d.dismiss();
                p.on(pos);
                build();
            }
        });
        d.show();
    }

    void sync() { PrayerNotify.sync(this); }

    void open(String action, Uri u) {
        Intent in = new Intent(action, u);
        if (u == null) in.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
        try { startActivity(in); } catch (Exception e) { /* no such settings screen */ }
    }

    void build() {
        final Context c = this;
        root.removeAllViews();
        add(ui.bold(Tr.t(c, "prayerTimes"), 20, ui.TXT), 0);

        // Place
        TextView place = add(ui.bold(Loc.label(c), 14, ui.ACC), 8);
        if (Loc.auto(c) && !Data.prefs(c).contains("loc_lat")) ui.click(place, new Runnable() { public void run() { locate(); } });
        row(button(Tr.t(c, Loc.auto(c) ? "locRefresh" : "locUse"), false, new Runnable() { public void run() { locate(); } }),
                button(Tr.t(c, "locManual"), false, new Runnable() { public void run() { cities(); } }));
        if (refused) note("locDeniedPick", new Runnable() { public void run() { cities(); } });
        else if (Loc.auto(c) && !Loc.allowed(c)) note("locDenied", new Runnable() { public void run() { locate(); } });
        note("locPrivate", null);

        // Times
        nextLine = add(ui.bold("", 16, ui.GOLD), 14);
        countLine = add(ui.text("", 13, ui.SUB), 2);
        for (int i = 0; i < 6; i++) {
            rows[i] = add(ui.text("", 16, ui.TXT), 4);
            rows[i].setPadding(ui.dp(12), ui.dp(10), ui.dp(12), ui.dp(10));
        }
        tick();
        note("method", null);
        row(button(Tr.t(c, "qibla"), true, new Runnable() { public void run() {
            startActivity(new Intent(c, QiblaActivity.class));
        }}));

        // Prayer notifications
        add(ui.bold(Tr.t(c, "pnTitle"), 17, ui.TXT), 20);
        note("pnHint", null);
        if (!PrayerNotify.notifAllowed(c)) note("pnNoPerm", new Runnable() { public void run() {
            open("android.settings.APP_NOTIFICATION_SETTINGS", null);
        }});
        if (!PrayerNotify.canExact(c)) note("pnExactHint", new Runnable() { public void run() {
            open("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", Uri.parse("package:" + getPackageName()));
        }});
        row(button(Tr.t(c, "all"), PrayerNotify.anyOn(c), new Runnable() { public void run() {
            PrayerNotify.setAll(c, !PrayerNotify.anyOn(c)); sync(); build();
        }}));
        LinearLayout each = row();
        for (int s = 0; s < 5; s++) {
            final int slot = s;
            each.addView(button(Tr.t(c, PrayerNotify.KEY[s]), PrayerNotify.on(c, s), new Runnable() { public void run() {
                PrayerNotify.setOn(c, slot, !PrayerNotify.on(c, slot)); sync(); build();
            }}));
        }
        final String[] adhans = new String[PrayerNotify.ADHAN_COUNT + 1];
        final String[] fajr = new String[adhans.length + 1];
        fajr[0] = Tr.t(c, "pnSame");
        for (int i = 0; i < adhans.length; i++) fajr[i + 1] = adhans[i] = PrayerNotify.adhanLabel(c, i);
        setting("pnAdhan", adhans[PrayerNotify.adhan(c)], adhans, new Pick() { public void on(int pos) {
            PrayerNotify.setAdhan(c, pos); sync();
        }});
        row(button("▶ " + Tr.t(c, "pnPreview"), false, new Runnable() { public void run() {
            int raw = PrayerNotify.rawId(c, PrayerNotify.adhan(c));
            if (player != null) player.release();
            player = raw == 0 ? null : MediaPlayer.create(c, raw);
            if (player != null) player.start();
        }}));
        setting("pnAdhanFajr", PrayerNotify.fajrCustom(c) ? adhans[PrayerNotify.adhanFajr(c)] : fajr[0], fajr, new Pick() { public void on(int pos) {
            PrayerNotify.setAdhanFajr(c, pos - 1); sync();
        }});
        String[] rem = new String[REMIND.length];
        for (int i = 0; i < rem.length; i++)
            rem[i] = REMIND[i] == 0 ? Tr.t(c, "pnOff") : String.format(Tr.t(c, "pnMin"), REMIND[i]);
        int r = 0;
        while (r < REMIND.length - 1 && REMIND[r] != PrayerNotify.remind(c)) r++;
        setting("pnRemind", rem[r], rem, new Pick() { public void on(int pos) {
            PrayerNotify.setRemind(c, REMIND[pos]); sync();
        }});
        row(button(Tr.t(c, "pnTest"), false, new Runnable() { public void run() { PrayerNotify.test(c); } }));
        note("pnBattery", null);
        note("pnAdhanSrc", null);

        // Adhkar notifications
        add(ui.bold(Tr.t(c, "adTitle"), 17, ui.TXT), 20);
        note("adHint", null);
        boolean ad = AdhkarNotify.on(c);
        row(button(Tr.t(c, ad ? "adOn" : "adOff"), ad, new Runnable() { public void run() {
            AdhkarNotify.setOn(c, !AdhkarNotify.on(c)); AdhkarNotify.sync(c); build();
        }}), button(Tr.t(c, "pnTest"), false, new Runnable() { public void run() { AdhkarNotify.test(c); } }));
        if (ad) add(ui.text(String.format(Tr.t(c, "adNext"), AdhkarNotify.nextLabel(c)), 13, ui.TXT), 6);
        note("adSrc", null);
    }

    /** Today's times with the next prayer (Shuruq is not one) marked, counting down to it. */
    void tick() {
        Calendar now = Calendar.getInstance();
        double[] ll = Loc.coords(this), t = Prayer.times(ll[0], ll[1], now);
        double cur = now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60.0 + now.get(Calendar.SECOND) / 3600.0;
        int next = -1;
        for (int i = 5; i >= 0; i--) if (i != 1 && t[i] > cur) next = i;
        double at = next < 0 ? 24 + Prayer.times(ll[0], ll[1], tomorrow(now))[0] : t[next];
        if (next < 0) next = 0;
        for (int i = 0; i < 6; i++) {
            rows[i].setText(Tr.t(this, KEY[i]) + "   " + Prayer.hm(t[i]));
            rows[i].setBackground(ui.rr(i == next ? ui.HL : ui.CARD, 14));
        }
        nextLine.setText(Tr.t(this, "nextP") + ": " + Tr.t(this, KEY[next]) + "  " + Prayer.hm(at));
        int sec = (int) Math.ceil((at - cur) * 3600);
        countLine.setText(String.format(Tr.t(this, "inTime"),
                String.format(Locale.US, "%d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60)));
    }

    static Calendar tomorrow(Calendar now) {
        Calendar d = (Calendar) now.clone();
        d.add(Calendar.DAY_OF_MONTH, 1);
        return d;
    }

    /** Use the device fix, asking for the permission first. */
    void locate() {
        if (!Loc.allowed(this)) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 5);
            return;
        }
        refused = false;
        Loc.locate(this, new Runnable() { public void run() { build(); } });
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] perms, int[] res) {
        boolean ok = false;
        for (int r : res) ok |= r == PackageManager.PERMISSION_GRANTED;
        refused = !ok;
        if (ok) locate();
        else build();
    }

    /** The city list, filtered by the search box. */
    void cities() {
        final ArrayList<Integer> idx = new ArrayList<>();
        final ArrayList<String> names = new ArrayList<>();
        final ArrayAdapter<String> ad = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        final EditText q = new EditText(this);
        q.setHint(Tr.t(this, "searchS"));
        q.setSingleLine(true);
        TextWatcher w = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int n) {}
            public void onTextChanged(CharSequence s, int a, int b, int n) {}
            public void afterTextChanged(Editable s) {
                idx.clear(); names.clear();
                for (int i = 0; i < Cities.N; i++)
                    if (Cities.matches(i, s.toString())) { idx.add(i); names.add(Cities.label(i)); }
                ad.notifyDataSetChanged();
            }
        };
        q.addTextChangedListener(w);
        w.afterTextChanged(q.getText());
        choose(Tr.t(this, "locManual"), q, ad, new Pick() { public void on(int pos) {
            refused = false;
            Loc.setCity(PrayerActivity.this, idx.get(pos));
        }});
    }
}
