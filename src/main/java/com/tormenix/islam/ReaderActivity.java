/*
 * The Quran reader: one surah (extra "s") as a scrolling list of ayahs, each with its number and,
 * when "trShow" is on and the language is not Arabic, its translation; a Warsh reciter gets the
 * Warsh text in its font with a note. The header plays the surah for the saved reciter. Tapping an
 * ayah makes it the bookmark (prefs bmS/bmA, read by MainActivity) or, when it already is, removes
 * it; a long press copies it. The options dialog sets text size, translation and "follow": while
 * PlayerService plays this surah, a 400 ms tick highlights the current ayah and scrolls to it, or
 * for a Warsh reciter scrolls the text with progress. Extra "a" scrolls to that ayah on open.
 */
package com.tormenix.islam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

public class ReaderActivity extends Activity {
    Ui ui;
    int s, hl;
    ScrollView sv;
    LinearLayout body;
    View[] rows;
    Handler handler = new Handler(Looper.getMainLooper());
    // Like MainActivity's tick: runs from onResume until onPause removes it.
    Runnable tick = new Runnable() {
        @Override
        public void run() {
            follow();
            handler.postDelayed(this, 400);
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Data.tvScale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Data.init(this);
        ui = new Ui(this);
        s = getIntent().getIntExtra("s", 1);
        getWindow().setStatusBarColor(ui.BG);
        getWindow().setNavigationBarColor(ui.BG);
        if (!ui.dark) {
            int f = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (Build.VERSION.SDK_INT >= 26) f |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            getWindow().getDecorView().setSystemUiVisibility(f);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutDirection(Tr.dir(this));
        root.setBackgroundColor(ui.BG);
        root.setPadding(ui.dp(14), ui.dp(6), ui.dp(14), 0);
        LinearLayout top = new LinearLayout(this);
        top.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout head = new LinearLayout(this);
        head.setOrientation(LinearLayout.VERTICAL);
        head.addView(ui.bold(Data.name(this, s), 20, ui.TXT));
        head.addView(ui.cap(Data.AY[s] + " " + Tr.t(this, "ayahs"), 11, ui.SUB));
        top.addView(head, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        top.addView(ui.pill("\u25B6 " + Tr.t(this, "listen"), 13, ui.ONACC, ui.ACC, 0, new Runnable() {
            @Override
            public void run() { listen(); }
        }));
        top.addView(ui.icon("\u2699", 18, ui.SUB, new Runnable() {
            @Override
            public void run() { options(); }
        }));
        root.addView(top);
        sv = new ScrollView(this);
        body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(0, ui.dp(8), 0, ui.dp(12));
        sv.addView(body);
        root.addView(sv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(Nav.attach(this, root, Nav.QURAN));
        build();
        final int a = getIntent().getIntExtra("a", 0);
        if (a > 0 && a <= rows.length) {
            // Posted so that the rows are laid out before their position is read.
            sv.post(new Runnable() {
                @Override
                public void run() { sv.scrollTo(0, rows[a - 1].getTop()); }
            });
        }
    }

    /** Same availability rule and PLAY intent as MainActivity.playSurah, for the saved reciter. */
    void listen() {
        int r = Data.reciter(this);
        if (!Data.avail(r, s)) {
            Toast.makeText(this, Tr.t(this, "unavail"), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent in = new Intent(this, PlayerService.class).setAction("PLAY").putExtra("r", r).putExtra("s", s);
        if (Build.VERSION.SDK_INT >= 26) startForegroundService(in); else startService(in);
    }

    /** Fills body with the hint, the Warsh note, the Bismillah line and one row per ayah. */
    void build() {
        body.removeAllViews();
        int size = Data.prefs(this).getInt("rdSize", 24);
        boolean w = Data.warsh(Data.reciter(this));
        final String[] ay = w ? Data.warshAyahs(this, s) : Data.ayahs(this, s);
        String code = Tr.code(this);
        String[] tr = code.equals("ar") || !Data.prefs(this).getBoolean("trShow", true) ? null : Data.trans(this, code, s);
        TextView hint = ui.text(Tr.t(this, "bmHint"), 11, ui.SUB);
        hint.setGravity(Gravity.CENTER);
        body.addView(hint);
        if (w) body.addView(ui.text(Tr.t(this, "warshNote"), 11, ui.GOLD));
        if (s != 1 && s != 9) {
            TextView b = ui.text("\u0628\u0650\u0633\u0652\u0645\u0650 \u0671\u0644\u0644\u064E\u0651\u0647\u0650 \u0671\u0644\u0631\u064E\u0651\u062D\u0652\u0645\u064E\u0670\u0646\u0650 \u0671\u0644\u0631\u064E\u0651\u062D\u0650\u064A\u0645\u0650", size, ui.ACC);
            b.setGravity(Gravity.CENTER);
            b.setPadding(0, ui.dp(12), 0, ui.dp(6));
            body.addView(b);
        }
        rows = new View[ay.length];
        for (int i = 0; i < ay.length; i++) {
            final int n = i + 1;
            final String txt = ay[i];
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(ui.dp(10), ui.dp(10), ui.dp(10), ui.dp(10));
            TextView t = ui.text(txt + " \u06DD" + Data.arDigits(n), size, ui.TXT);
            t.setTextDirection(View.TEXT_DIRECTION_RTL);
            t.setGravity(Gravity.RIGHT);
            t.setLineSpacing(0, 1.6f);
            if (w && Data.warshFont(this) != null) t.setTypeface(Data.warshFont(this));
            row.addView(t);
            if (tr != null && i < tr.length) {
                TextView tt = ui.text(tr[i], 14, ui.SUB);
                tt.setTextDirection(Tr.rtl(this) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
                tt.setPadding(0, ui.dp(6), 0, 0);
                row.addView(tt);
            }
            ui.click(row, new Runnable() {
                @Override
                public void run() { bookmark(n); }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("ayah", txt));
                    Toast.makeText(ReaderActivity.this, Tr.t(ReaderActivity.this, "copied"), Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
            rows[i] = row;
            body.addView(row);
        }
        paint();
    }

    /** The followed ayah gets the HL fill, the bookmarked one a gold border. */
    void paint() {
        int bm = Data.prefs(this).getInt("bmS", 0) == s ? Data.prefs(this).getInt("bmA", 0) : 0;
        for (int i = 0; i < rows.length; i++)
            rows[i].setBackground(ui.rr(i + 1 == hl ? ui.HL : 0, 14, i + 1 == bm ? 1 : 0, ui.GOLD));
    }

    void bookmark(int n) {
        android.content.SharedPreferences p = Data.prefs(this);
        if (p.getInt("bmS", 0) == s && p.getInt("bmA", 0) == n) {
            p.edit().remove("bmS").remove("bmA").apply();
            Toast.makeText(this, Tr.t(this, "bmRemoved"), Toast.LENGTH_SHORT).show();
        } else {
            p.edit().putInt("bmS", s).putInt("bmA", n).apply();
            Toast.makeText(this, String.format(Tr.t(this, "bmSet"), Data.name(this, s) + " : " + n), Toast.LENGTH_SHORT).show();
        }
        paint();
    }

    /**
     * With "follow" on and this surah playing, highlights Data.curAyah's ayah and scrolls to it
     * when it changes; a Warsh reciter has no ayah, so the text scrolls in step with progress as in
     * MainActivity.updateVerse.
     */
    void follow() {
        boolean on = Data.prefs(this).getBoolean("follow", true) && PlayerService.playing && PlayerService.curSurah == s;
        int r = PlayerService.curReciter, dur = PlayerService.duration(), pos = PlayerService.position();
        if (on && Data.warsh(r)) {
            if (dur > 0) sv.scrollTo(0, (int) (Math.max(0, body.getHeight() - sv.getHeight()) * Math.min(1f, (float) pos / dur)));
            return;
        }
        int cur = on ? Data.curAyah(this, r, s, pos, dur, Data.ayahs(this, s)) : 0;
        if (cur == hl) return;
        hl = cur;
        paint();
        if (cur > 0 && cur <= rows.length) sv.smoothScrollTo(0, rows[cur - 1].getTop());
    }

    void options() {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(ui.dp(20), ui.dp(8), ui.dp(20), 0);
        LinearLayout sz = new LinearLayout(this);
        sz.setGravity(Gravity.CENTER_VERTICAL);
        sz.addView(ui.text(Tr.t(this, "textSize"), 15, ui.TXT), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        for (final int step : new int[] {-4, 4}) {
            sz.addView(ui.pill(step < 0 ? "A\u2212" : "A+", 14, ui.TXT, ui.CHIP, 0, new Runnable() {
                @Override
                public void run() {
                    int v = Math.max(16, Math.min(40, Data.prefs(ReaderActivity.this).getInt("rdSize", 24) + step));
                    Data.prefs(ReaderActivity.this).edit().putInt("rdSize", v).apply();
                    build();
                }
            }));
        }
        box.addView(sz);
        for (final String k : new String[] {"trShow", "follow"}) {
            CheckBox cb = new CheckBox(this);
            cb.setText(Tr.t(this, k));
            cb.setTextColor(ui.TXT);
            cb.setChecked(Data.prefs(this).getBoolean(k, true));
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton b, boolean on) {
                    Data.prefs(ReaderActivity.this).edit().putBoolean(k, on).apply();
                    build();
                    follow();
                }
            });
            box.addView(cb);
        }
        new AlertDialog.Builder(this).setTitle(Tr.t(this, "reading")).setView(box)
                .setPositiveButton(Tr.t(this, "close"), null).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(tick);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(tick);
    }
}
