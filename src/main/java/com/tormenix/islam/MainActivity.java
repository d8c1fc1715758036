/*
 * Builds the whole Quran player screen in code: a header bar, a now-playing card with verse text
 * and seek controls, a searchable row of reciter chips, a download status row and a list of surahs
 * 1 to 114. Playback, seeking, speed and sleep go to PlayerService through intents or its static
 * fields, and downloads go through DownloadService. A 400 ms handler tick starts in onResume and
 * is removed in onPause. Each tick calls refresh, which recomputes the list, status, card and
 * verse, but it rebuilds list rows only when a signature string changes. The playlist, queue,
 * equalizer, speed, sleep, language and menu dialogs are built on demand and write their choices
 * to Data preferences or to the service.
 */
package com.tormenix.islam;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class MainActivity extends Activity {
    /**
     * Theme and widget factory created in onCreate. dpToPx and every view builder call it, so it
     * must exist before any view is made.
     */
    Ui ui;
    /**
     * Index of the reciter whose surahs the list shows and downloads. It is also sent as the "r"
     * extra with PLAY and PLAYLIST intents. Chip taps and queue picks change it and persist it
     * through Data.setReciter.
     */
    int rec;
    /**
     * onlyDl limits the list to downloaded surahs. dragging stops refresh from moving the seek bar
     * while the user holds its thumb. searchOpen tracks whether the reciter search box is visible.
     * quiet makes refresh return at once.
     */
    boolean onlyDl = false, dragging = false, searchOpen = false, quiet = false;
    /**
     * Surah numbers currently listed, rebuilt on every refresh. Adapter position p maps to
     * shown.get(p).
     */
    ArrayList<Integer> shown = new ArrayList<>();

    TextView status, filterChip, cardState, cardTitle, cardSub, verseAr, verseTr, reciterLine;
    TextView tCur, durationTimeView, playBtn, allBtn, bmView, emptyTv, txtBtn, prevBtn, nextBtn;
    /**
     * Ayah and surah last drawn by updateVerse, so it rewrites text only when these change. -1
     * forces a redraw, -7 marks the full-surah text path, and -9 is set after the special typeface
     * is dropped so the next comparison redraws.
     */
    int lastVerse = -1, lastVerseSurah = -1;
    ScrollView verseBox;
    LinearLayout chipRow, timesRow, searchWrap;
    ListView listView;
    EditText search;
    SeekBar seek;
    BaseAdapter adapter;
    /**
     * Raw search text. rebuildChips trims and normalises it before matching.
     */
    String recFilter = "";
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Self-rescheduling poll: each run refreshes the screen and posts itself again 400 ms later,
     * so it loops until onPause removes it. Posting it a second time would run two loops side by
     * side.
     */
    Runnable tick = new Runnable() {
        @Override
        public void run() {
            refresh();
            handler.postDelayed(this, 400);
        }
    };
    /**
     * Signature of every value that changes list rows. refresh calls notifyDataSetChanged only
     * when the signature differs from this one. onResume clears it so the first tick always
     * rebuilds the rows.
     */
    String lastSig = "";

    int dpToPx(int dp) {
        return ui.dp(dp);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped by Data.tvScale before the activity resolves its resources,
        // so every view built later uses the wrapped configuration.
        super.attachBaseContext(Data.tvScale(base));
    }

    /**
     * Walks the view tree and makes every view with a click listener focusable, so D-pad or remote
     * navigation can reach it. It does not descend into a ListView because the adapter builds
     * those rows later and calls this on each row itself.
     */
    void makeFocusable(View v) {
        if (v.hasOnClickListeners()) {
            v.setFocusable(true);
        }
        if (v instanceof ViewGroup && !(v instanceof ListView)) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                makeFocusable(vg.getChildAt(i));
            }
        }
    }

    /**
     * Sends an intent that carries only an action. From API 26 a service started from the app must
     * go through startForegroundService, which requires the service to enter the foreground soon.
     * Older versions use startService.
     */
    void sendServiceAction(String action) {
        Intent intent = new Intent(this, PlayerService.class).setAction(action);
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * If Data.avail reports the surah missing for the current reciter, this shows a toast and
     * sends nothing. Otherwise it asks the service to play surah s with reciter rec, using the
     * same start rule as sendServiceAction.
     */
    void playSurah(int s) {
        if (!Data.avail(rec, s)) {
            Toast.makeText(this, Tr.t(this, "unavail"), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, PlayerService.class).setAction("PLAY").putExtra("r", rec).putExtra("s", s);
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Turns milliseconds into m:ss using integer division. For example, 125400 ms becomes 125 s
     * and then "2:05". Minutes are not wrapped into hours, so 3725000 ms gives "62:05". Locale.US
     * keeps Latin digits in every device locale.
     */
    static String formatTime(int ms) {
        int s = ms / 1000;
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    /**
     * Shows a prompt leading to the exact-alarm settings only when all of these hold: API 31 or
     * higher, at least one prayer notification on, exact alarms not allowed, and no earlier
     * prompt. The flag is written before the dialog shows, so the prompt appears at most once even
     * if it is dismissed. Any exception is swallowed.
     */
    void askExactOnce() {
        try {
            if (Build.VERSION.SDK_INT < 31) return;
            if (!PrayerNotify.anyOn(this)) return;
            if (PrayerNotify.canExact(this)) return;
            if (Data.prefs(this).getBoolean("pn_exact_asked", false)) return;
            Data.prefs(this).edit().putBoolean("pn_exact_asked", true).apply();
            new android.app.AlertDialog.Builder(this)
                    .setTitle(Tr.t(this, "pnExactT"))
                    .setMessage(Tr.t(this, "pnExactM"))
                    .setPositiveButton(Tr.t(this, "pnAllow"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int w) {
                            try {
                                // Opens the system screen for this package. If the intent cannot
                                // be handled the exception is swallowed and the dialog simply
                                // closes.
                                startActivity(new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", android.net.Uri.parse("package:" + getPackageName())));
                            } catch (Exception e) {
                            }
                        }
                    })
                    .setNegativeButton(Tr.t(this, "pnLater"), null)
                    .show();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // Data.init runs first because the reciter, preference and theme lookups below all read
        // from Data.
        Data.init(this);
        ui = new Ui(this);
        // The saved reciter is restored before the chips and list are built, so their highlight
        // matches from the first frame.
        rec = Data.reciter(this);
        getWindow().setStatusBarColor(ui.BG);
        getWindow().setNavigationBarColor(ui.BG);
        // In the light theme, system UI flags chosen by API level are set on the decor view so bar
        // content contrasts with the light background.
        if (!ui.dark) {
            int fl = Build.VERSION.SDK_INT >= 26
                    ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(fl);
        }
        if (Build.VERSION.SDK_INT >= 33) {
            // Asks for notification permission on API 33 and above at every creation. Request code
            // 1 has no result handler in this class, so the answer is not read here.
            requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1);
        }
        // The notification schedules are synced on every start. Failures are ignored so the screen
        // still opens.
        try {
            PrayerNotify.sync(this);
        } catch (Exception e) {
        }
        try {
            AdhkarNotify.sync(this);
        } catch (Exception e) {
        }
        askExactOnce();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The root follows the language direction from Tr.dir. The header bar, card rows, seek bar
        // and time row force LTR so icons and times keep a fixed order.
        root.setLayoutDirection(Tr.dir(this));
        root.setBackgroundColor(ui.BG);
        root.setPadding(dpToPx(14), dpToPx(6), dpToPx(14), 0);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        LinearLayout titleCol = new LinearLayout(this);
        titleCol.setOrientation(LinearLayout.VERTICAL);
        TextView t = ui.bold(Tr.t(this, "quran"), 20, ui.TXT);
        t.setSingleLine(true);
        t.setEllipsize(TextUtils.TruncateAt.END);
        reciterLine = ui.text("", 12, ui.SUB);
        reciterLine.setSingleLine(true);
        reciterLine.setEllipsize(TextUtils.TruncateAt.END);
        titleCol.addView(t);
        titleCol.addView(reciterLine);
        // The title column takes all remaining weight, so the fixed 32 by 36 dp icons always fit.
        // Long titles are cut with an ellipsis.
        bar.addView(titleCol, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ui.icon("\uD83C\uDFB5", 15, ui.TXT, new Runnable() {
            @Override
            public void run() {
                showPlaylists();
            }
        }), new LinearLayout.LayoutParams(dpToPx(32), dpToPx(36)));
        bar.addView(ui.icon("\u2630", 15, ui.TXT, new Runnable() {
            @Override
            public void run() {
                showQueue();
            }
        }), new LinearLayout.LayoutParams(dpToPx(32), dpToPx(36)));
        bar.addView(ui.icon("\uD83C\uDF9B", 15, ui.TXT, new Runnable() {
            @Override
            public void run() {
                showEq();
            }
        }), new LinearLayout.LayoutParams(dpToPx(32), dpToPx(36)));
        bar.addView(ui.icon("\uD83C\uDF10", 15, ui.TXT, new Runnable() {
            @Override
            public void run() {
                showLang();
            }
        }), new LinearLayout.LayoutParams(dpToPx(32), dpToPx(36)));
        // Writes the opposite of the current dark flag and recreates the activity, so Ui is
        // rebuilt with the new colours. The icon shows the theme a tap switches to.
        bar.addView(ui.icon(ui.dark ? "\u2600" : "\uD83C\uDF19", 15, ui.TXT, new Runnable() {
            @Override
            public void run() {
                Data.prefs(MainActivity.this).edit().putBoolean("dark", !ui.dark).apply();
                recreate();
            }
        }), new LinearLayout.LayoutParams(dpToPx(32), dpToPx(36)));
        bar.addView(ui.icon("\u22EE", 18, ui.TXT, new Runnable() {
            @Override
            public void run() {
                showMenu();
            }
        }), new LinearLayout.LayoutParams(dpToPx(32), dpToPx(36)));
        root.addView(bar);

        // Fixed caption under the header, forced to RTL text direction and not looked up through
        // Tr.
        TextView bismi = ui.text("\u0635\u062F\u0642\u0629 \u062C\u0627\u0631\u064A\u0629 \u0644\u0623\u0628\u064A \u0641\u0644\u0627\u0646 \u0627\u0644\u0641\u0644\u0627\u0646\u064A \u0631\u062D\u0645\u0647 \u0627\u0644\u0644\u0647", 12, ui.SUB);
        bismi.setGravity(Gravity.CENTER);
        bismi.setTextDirection(View.TEXT_DIRECTION_RTL);
        bismi.setPadding(dpToPx(4), dpToPx(5), dpToPx(4), dpToPx(4));
        root.addView(bismi);

        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackground(ui.grad(ui.CARD2, ui.CARD, 24, ui.LINE));
        card.setPadding(dpToPx(16), dpToPx(10), dpToPx(16), dpToPx(10));

        LinearLayout ct = new LinearLayout(this);
        ct.setGravity(Gravity.CENTER_VERTICAL);
        ct.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        cardState = ui.cap("", 10, ui.SUB);
        cardState.setPadding(dpToPx(8), dpToPx(3), dpToPx(8), dpToPx(3));
        cardState.setBackground(ui.rr(ui.CHIP, 12));
        ct.addView(cardState, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A zero-width weighted spacer pushes the text toggle to the far end of the forced-LTR
        // row.
        ct.addView(new View(this), new LinearLayout.LayoutParams(0, dpToPx(1), 1));
        // Flips the "showtext" preference. lastVerse is reset to -1 so the refresh right after
        // redraws the verse instead of waiting for the next ayah change.
        txtBtn = ui.icon("\uD83D\uDCD6", 15, ui.SUB, new Runnable() {
            @Override
            public void run() {
                boolean on = !Data.prefs(MainActivity.this).getBoolean("showtext", true);
                Data.prefs(MainActivity.this).edit().putBoolean("showtext", on).apply();
                lastVerse = -1;
                refresh();
            }
        });
        ct.addView(txtBtn, new LinearLayout.LayoutParams(dpToPx(34), dpToPx(34)));
        card.addView(ct);

        cardTitle = ui.bold("\u2014", 21, ui.TXT);
        cardTitle.setGravity(Gravity.CENTER);
        cardTitle.setSingleLine(true);
        cardTitle.setEllipsize(TextUtils.TruncateAt.END);
        card.addView(cardTitle);
        cardSub = ui.text(Tr.t(this, "pick"), 12, ui.SUB);
        cardSub.setGravity(Gravity.CENTER);
        card.addView(cardSub);
        // Opens the reader on the playing surah. When nothing is loaded (curSurah is 0) taps do
        // nothing.
        cardTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlayerService.curSurah != 0) {
                    startActivity(new Intent(MainActivity.this, ReaderActivity.class).putExtra("s", PlayerService.curSurah));
                }
            }
        });

        bmView = ui.bold("", 12, ui.GOLD);
        bmView.setGravity(Gravity.CENTER);
        bmView.setPadding(dpToPx(12), dpToPx(8), dpToPx(12), dpToPx(8));
        bmView.setBackground(ui.rip(ui.CHIP, 20, 1, ui.GOLD));
        LinearLayout.LayoutParams lpBm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpBm.topMargin = dpToPx(8);
        card.addView(bmView, lpBm);
        // Resumes the bookmark stored as bmS and bmA. bmS 0 means no bookmark, and updBm hides
        // this view in that case.
        bmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int s = Data.prefs(MainActivity.this).getInt("bmS", 0),
                        a = Data.prefs(MainActivity.this).getInt("bmA", 0);
                if (s > 0) {
                    startActivity(new Intent(MainActivity.this, ReaderActivity.class).putExtra("s", s).putExtra("a", a));
                }
            }
        });

        verseAr = ui.text("", 21, ui.TXT);
        verseAr.setGravity(Gravity.CENTER);
        verseAr.setLineSpacing(0, 1.55f);
        verseAr.setTextDirection(View.TEXT_DIRECTION_RTL);
        verseTr = ui.text("", 12, ui.SUB);
        verseTr.setGravity(Gravity.CENTER);
        verseTr.setPadding(0, dpToPx(4), 0, 0);
        LinearLayout versePack = new LinearLayout(this);
        versePack.setOrientation(LinearLayout.VERTICAL);
        versePack.setPadding(dpToPx(4), dpToPx(10), dpToPx(4), dpToPx(2));
        versePack.addView(verseAr);
        versePack.addView(verseTr);
        // A fixed 96 dp scroll box, so long ayahs or a whole surah scroll inside it instead of
        // pushing the controls down.
        verseBox = new ScrollView(this);
        verseBox.addView(versePack);
        LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(96));
        lpv.topMargin = dpToPx(6);
        card.addView(verseBox, lpv);

        seek = new SeekBar(this);
        // Progress is counted in thousandths of the duration, so its resolution does not depend on
        // track length.
        seek.setMax(1000);
        seek.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        seek.getProgressDrawable().setTint(ui.ACC);
        seek.getThumb().setTint(ui.ACC);
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int p, boolean u) {
                if (u) {
                    // Maps the thumb to a time: with duration 240000 ms and p 500 the label shows
                    // 120000 ms, "2:00". The cast to long keeps duration*p from overflowing int on
                    // tracks longer than about 35 minutes (2147483647 / 1000 ms). Only user
                    // changes update the label here; refresh sets it during playback.
                    tCur.setText(formatTime((int) ((long) PlayerService.duration() * p / 1000)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
                // While this is true, refresh leaves the seek bar and current time alone so the
                // thumb is not pulled back under the finger.
                dragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
                dragging = false;
                // The seek is sent only on release, using the same per-mille formula as the label.
                PlayerService.seek((int) ((long) PlayerService.duration() * s.getProgress() / 1000));
            }
        });
        card.addView(seek, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        timesRow = new LinearLayout(this);
        timesRow.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        tCur = ui.text("0:00", 11, ui.SUB);
        durationTimeView = ui.text("0:00", 11, ui.SUB);
        durationTimeView.setGravity(Gravity.RIGHT);
        timesRow.addView(tCur, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        timesRow.addView(durationTimeView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        card.addView(timesRow);

        LinearLayout ctr = new LinearLayout(this);
        ctr.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        ctr.setGravity(Gravity.CENTER);
        prevBtn = ui.icon("\u23EE", 18, ui.TXT, new Runnable() {
            @Override
            public void run() {
                sendServiceAction("PREV");
            }
        });
        prevBtn.setBackground(ui.rip(ui.CHIP, 24, 0, 0));
        LinearLayout.LayoutParams lpSide = new LinearLayout.LayoutParams(dpToPx(42), dpToPx(42));
        lpSide.setMargins(dpToPx(4), 0, dpToPx(4), 0);
        ctr.addView(prevBtn, lpSide);
        playBtn = ui.text("\u25B6", 24, ui.ONACC);
        playBtn.setGravity(Gravity.CENTER);
        playBtn.setBackground(ui.rip(ui.ACC, 40, 0, 0));
        // With nothing loaded, starts surah 1, subject to the availability check in playSurah.
        // Otherwise it toggles play and pause in the service.
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlayerService.curSurah == 0) {
                    playSurah(1);
                } else {
                    sendServiceAction("TOGGLE");
                }
            }
        });
        LinearLayout.LayoutParams lpMain = new LinearLayout.LayoutParams(dpToPx(56), dpToPx(56));
        lpMain.setMargins(dpToPx(16), dpToPx(2), dpToPx(16), dpToPx(2));
        ctr.addView(playBtn, lpMain);
        nextBtn = ui.icon("\u23ED", 18, ui.TXT, new Runnable() {
            @Override
            public void run() {
                sendServiceAction("NEXT");
            }
        });
        nextBtn.setBackground(ui.rip(ui.CHIP, 24, 0, 0));
        ctr.addView(nextBtn, new LinearLayout.LayoutParams(dpToPx(42), dpToPx(42)));
        card.addView(ctr);
        LinearLayout.LayoutParams lpc = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpc.topMargin = dpToPx(4);
        root.addView(card, lpc);

        searchWrap = new LinearLayout(this);
        searchWrap.setVisibility(View.GONE);
        search = new EditText(this);
        search.setHint("\uD83D\uDD0D  " + Tr.t(this, "searchRec"));
        search.setSingleLine(true);
        search.setTextSize(14);
        search.setTextColor(ui.TXT);
        search.setHintTextColor(ui.SUB);
        search.setBackground(ui.rr(ui.CHIP, 20, 1, ui.LINE));
        search.setPadding(dpToPx(14), dpToPx(8), dpToPx(14), dpToPx(8));
        // Every edit rebuilds the reciter chips against the new filter, then refreshes so their
        // highlight is restored.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            @Override
            public void onTextChanged(CharSequence s, int a, int b, int c) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                recFilter = s.toString();
                rebuildChips();
                refresh();
            }
        });
        searchWrap.addView(search, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.topMargin = dpToPx(8);
        root.addView(searchWrap, lps);

        HorizontalScrollView hs = new HorizontalScrollView(this);
        hs.setHorizontalScrollBarEnabled(false);
        hs.setLayoutDirection(Tr.dir(this));
        chipRow = new LinearLayout(this);
        chipRow.setLayoutDirection(Tr.dir(this));
        // The search button is always child 0 of chipRow, and rebuildChips keeps it while it
        // replaces the rest. Closing the box clears the text, which fires afterTextChanged and an
        // extra rebuild.
        chipRow.addView(ui.icon("\uD83D\uDD0D", 14, ui.TXT, new Runnable() {
            @Override
            public void run() {
                searchOpen = !searchOpen;
                ui.show(searchOpen, searchWrap);
                if (!searchOpen && search.getText().length() > 0) {
                    search.setText("");
                }
                rebuildChips();
                refresh();
            }
        }), new LinearLayout.LayoutParams(dpToPx(38), dpToPx(38)));
        hs.addView(chipRow);
        LinearLayout.LayoutParams lphs = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lphs.topMargin = dpToPx(10);
        root.addView(hs, lphs);
        rebuildChips();

        LinearLayout sb = new LinearLayout(this);
        sb.setGravity(Gravity.CENTER_VERTICAL);
        sb.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        status = ui.text("", 11, ui.SUB);
        status.setMaxLines(2);
        status.setPadding(dpToPx(2), 0, dpToPx(6), 0);
        sb.addView(status, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // Toggling the filter changes onlyDl and the size of shown, so the signature changes and
        // the rows rebuild.
        filterChip = ui.pill(Tr.t(this, "onlyDl"), 11, ui.TXT, ui.CHIP, ui.LINE, new Runnable() {
            @Override
            public void run() {
                onlyDl = !onlyDl;
                refresh();
            }
        });
        LinearLayout.LayoutParams lpf = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpf.setMargins(dpToPx(4), 0, dpToPx(4), 0);
        sb.addView(filterChip, lpf);
        // Asks for confirmation, then starts DownloadService with surah -1 for the current
        // reciter. This happens only if spaceOk passes.
        allBtn = ui.pill("\u2B07 " + Tr.t(this, "all"), 11, ui.ONACC, ui.ACC, 0, new Runnable() {
            @Override
            public void run() {
                new android.app.AlertDialog.Builder(MainActivity.this)
                        .setMessage(String.format(Tr.t(MainActivity.this, "dlAll"), Data.rn(MainActivity.this, rec)))
                        .setPositiveButton(Tr.t(MainActivity.this, "download"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int w) {
                                if (spaceOk()) {
                                    DownloadService.start(MainActivity.this, rec, -1);
                                }
                            }
                        })
                        .setNegativeButton(Tr.t(MainActivity.this, "cancel"), null)
                        .show();
            }
        });
        sb.addView(allBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams lpsb = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpsb.topMargin = dpToPx(8);
        root.addView(sb, lpsb);

        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        // Lets the icon buttons inside each row take focus on their own rather than only the row
        // as a whole.
        listView.setItemsCanFocus(true);
        listView.setVerticalScrollBarEnabled(false);
        listView.setClipToPadding(false);
        listView.setPadding(0, dpToPx(6), 0, dpToPx(12));
        // Builds a new row on every call and never reuses old. Because of this, each
        // notifyDataSetChanged reads playing state, availability, file presence and download
        // progress again. getItem and getItemId both just return the position.
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return shown.size();
            }

            @Override
            public Object getItem(int p) {
                return p;
            }

            @Override
            public long getItemId(int p) {
                return p;
            }

            @Override
            public View getView(int pos, View old, ViewGroup parent) {
                final int s = shown.get(pos);
                // A row is highlighted only when both the surah and the reciter match the playing
                // track, so the same surah by another reciter stays plain.
                boolean active = PlayerService.curSurah == s && PlayerService.curReciter == rec;
                boolean av = Data.avail(rec, s);
                boolean has = Data.has(MainActivity.this, rec, s);
                FrameLayout fw = new FrameLayout(MainActivity.this);
                fw.setPadding(0, 0, 0, dpToPx(7));
                LinearLayout row = new LinearLayout(MainActivity.this);
                row.setLayoutDirection(Tr.dir(MainActivity.this));
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(dpToPx(10), dpToPx(8), dpToPx(4), dpToPx(8));
                row.setBackground(ui.rip(active ? ui.CHIP : ui.CARD, 16, 1, active ? ui.ACC : ui.LINE));
                TextView num = ui.bold(String.valueOf(s), 14, active ? ui.ONACC : ui.ACC);
                num.setGravity(Gravity.CENTER);
                num.setBackground(ui.rr(active ? ui.ACC : ui.CHIP, 20));
                row.addView(num, new LinearLayout.LayoutParams(dpToPx(38), dpToPx(38)));
                LinearLayout texts = new LinearLayout(MainActivity.this);
                texts.setOrientation(LinearLayout.VERTICAL);
                texts.setPadding(dpToPx(12), 0, dpToPx(4), 0);
                TextView nm = ui.bold(Data.name(MainActivity.this, s), 17, ui.TXT);
                nm.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG);
                nm.setSingleLine(true);
                nm.setEllipsize(TextUtils.TruncateAt.END);
                // Data.AY is indexed directly by surah number, so it must hold an entry at every
                // index from 1 to 114.
                String sub = Data.AY[s] + " " + Tr.t(MainActivity.this, "ayahs");
                if (!av) {
                    sub += "  \u00B7  " + Tr.t(MainActivity.this, "unavail");
                } else if (has) {
                    sub += "  \u00B7  \u2713 " + Tr.t(MainActivity.this, "downloaded");
                }
                TextView sm = ui.text(sub, 11, ui.SUB);
                sm.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG);
                sm.setSingleLine(true);
                sm.setEllipsize(TextUtils.TruncateAt.END);
                sm.setPadding(0, dpToPx(3), 0, 0);
                texts.addView(nm);
                texts.addView(sm);
                row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playSurah(s);
                    }
                });
                row.addView(ui.icon("\uD83D\uDCD6", 15, active ? ui.TXT : ui.SUB, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(MainActivity.this, ReaderActivity.class).putExtra("s", s));
                    }
                }), new LinearLayout.LayoutParams(dpToPx(38), dpToPx(38)));
                // The add button is shown on every row, but it does nothing for surahs that are
                // unavailable.
                row.addView(ui.icon("\uFF0B", 15, active ? ui.TXT : ui.SUB, new Runnable() {
                    @Override
                    public void run() {
                        if (av) {
                            addToPlaylist(s);
                        }
                    }
                }), new LinearLayout.LayoutParams(dpToPx(36), dpToPx(38)));
                TextView dl;
                // Packs reciter and surah into one number as rec*1000+s; reciter 3 with surah 18
                // gives 3018. This matches the keys in DownloadService.pending and current, and
                // stays unique while s is below 1000.
                final int key = rec * 1000 + s;
                // Four states in order: unavailable (dimmed, tap does nothing), downloaded (tap
                // offers delete), queued (shows the percent if it is the current download,
                // otherwise an ellipsis), and otherwise a download button.
                if (!av) {
                    dl = ui.icon("\u2014", 14, ui.SUB, new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    row.setAlpha(0.45f);
                } else if (has) {
                    dl = ui.icon("\u2713", 16, ui.ACC, new Runnable() {
                        @Override
                        public void run() {
                            new android.app.AlertDialog.Builder(MainActivity.this)
                                    .setMessage(String.format(Tr.t(MainActivity.this, "delMsg"), Data.name(MainActivity.this, s)))
                                    .setPositiveButton(Tr.t(MainActivity.this, "delete"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface d, int w) {
                                            // Deletes the file directly, then refreshes. dlCount
                                            // drops, so the signature differs and the rows
                                            // rebuild.
                                            Data.file(MainActivity.this, rec, s).delete();
                                            refresh();
                                        }
                                    })
                                    .setNegativeButton(Tr.t(MainActivity.this, "cancel"), null)
                                    .show();
                        }
                    });
                } else if (DownloadService.pending.contains(key)) {
                    dl = ui.icon(DownloadService.current == key ? DownloadService.curPct + "%" : "\u2026", 11, ui.TXT, new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                } else {
                    dl = ui.icon("\u2B07", 15, ui.TXT, new Runnable() {
                        @Override
                        public void run() {
                            if (spaceOk()) {
                                DownloadService.start(MainActivity.this, rec, s);
                            }
                            // Refreshes at once. The row turns into the queued state as soon as
                            // DownloadService lists its key.
                            refresh();
                        }
                    });
                }
                row.addView(dl, new LinearLayout.LayoutParams(dpToPx(40), dpToPx(38)));
                fw.addView(row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Called on every built row, because makeFocusable does not descend into the
                // ListView.
                makeFocusable(row);
                return fw;
            }
        };
        listView.setAdapter(adapter);

        emptyTv = ui.text("", 13, ui.SUB);
        emptyTv.setGravity(Gravity.CENTER);
        emptyTv.setPadding(dpToPx(20), dpToPx(30), dpToPx(20), dpToPx(30));
        emptyTv.setVisibility(View.GONE);
        FrameLayout listHost = new FrameLayout(this);
        listHost.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The empty message sits over the list in the same frame. refresh shows it only when shown
        // is empty.
        listHost.addView(emptyTv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(listHost, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // Nav.attach wraps root, and the returned shell is what becomes the content view.
        FrameLayout shell = Nav.attach(this, root, Nav.QURAN);
        makeFocusable(root);
        // Draws a gold rounded stroke as the foreground of each newly focused view and clears the
        // old one. EditText and ListView never get the ring. Clearing sets the foreground to null,
        // so any foreground a view had before is removed too.
        root.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View old, View now) {
                if (old != null) {
                    old.setForeground(null);
                }
                if (now != null && !(now instanceof EditText) && !(now instanceof ListView)) {
                    android.graphics.drawable.GradientDrawable ring = new android.graphics.drawable.GradientDrawable();
                    ring.setColor(Color.TRANSPARENT);
                    ring.setStroke(dpToPx(3), ui.GOLD);
                    ring.setCornerRadius(dpToPx(14));
                    now.setForeground(ring);
                }
            }
        });

        // Only on a fresh start with no saved state is the screen covered by a full-screen
        // overlay. recreate() after a theme or language change supplies a saved state, so the
        // overlay is skipped then.
        if (state == null) {
            FrameLayout fin = new FrameLayout(this);
            fin.addView(shell, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            final FrameLayout ov = new FrameLayout(this);
            ov.setBackgroundColor(Color.parseColor("#0A1310"));
            TextView splash = new TextView(this);
            splash.setText("\u0647\u0630\u0627 \u0627\u0644\u062A\u0637\u0628\u064A\u0642 \u0647\u0648 \u0635\u062F\u0642\u0629 \u062C\u0627\u0631\u064A\u0629 \u0644\u0623\u0628\u064A \u0641\u0644\u0627\u0646 \u0627\u0644\u0641\u0644\u0627\u0646\u064A \u0631\u062D\u0645\u0647 \u0627\u0644\u0644\u0647");
            splash.setTextColor(Color.WHITE);
            splash.setTextSize(28);
            splash.setGravity(Gravity.CENTER);
            splash.setLineSpacing(0, 1.4f);
            splash.setTextDirection(View.TEXT_DIRECTION_RTL);
            splash.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            splash.setPadding(dpToPx(32), dpToPx(32), dpToPx(32), dpToPx(32));
            ov.addView(splash, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            fin.addView(ov, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Removes the overlay only if it is still attached. This makes it safe to call from
            // the click, the key and the 4 s timer, in any order.
            final Runnable close = new Runnable() {
                @Override
                public void run() {
                    if (ov.getParent() != null) {
                        ((ViewGroup) ov.getParent()).removeView(ov);
                    }
                }
            };
            ov.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close.run();
                }
            });
            ov.setFocusable(true);
            // Any key release dismisses the overlay. Returning true consumes every key, so nothing
            // reaches the screen below while it shows.
            ov.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int k, android.view.KeyEvent e) {
                    if (e.getAction() == android.view.KeyEvent.ACTION_UP) {
                        close.run();
                    }
                    return true;
                }
            });
            // Focus is requested after layout through post, so remote keys go to the overlay
            // first.
            ov.post(new Runnable() {
                @Override
                public void run() {
                    ov.requestFocus();
                }
            });
            // Closes the overlay after 4000 ms. onPause removes only tick from the shared handler,
            // so this still runs if the activity pauses first.
            handler.postDelayed(close, 4000);
            setContentView(fin);
        } else {
            setContentView(shell);
        }
    }

    /**
     * Removes every chip after the search button and restyles that button for searchOpen. It then
     * adds one chip for each reciter whose normalised name, lowercased RL or raw RA contains the
     * normalised query; an empty query keeps them all. Each chip's tag holds its reciter index,
     * which refresh uses for highlighting. With no match, an untagged label is added, and refresh
     * skips it.
     */
    void rebuildChips() {
        while (chipRow.getChildCount() > 1) {
            chipRow.removeViewAt(1);
        }
        View searchBtn = chipRow.getChildAt(0);
        searchBtn.setBackground(ui.rip(searchOpen ? ui.ACC : ui.CHIP, 20, searchOpen ? 0 : 1, ui.LINE));
        ((TextView) searchBtn).setTextColor(searchOpen ? ui.ONACC : ui.TXT);
        String q = PlayerService.norm(recFilter.trim());
        int count = 0;
        for (int i = 0; i < Data.RN.length; i++) {
            // Both the query and RN pass through PlayerService.norm, while RL is only lowercased
            // and RA is used as stored. Matches on those two fields therefore depend on how norm
            // leaves the query.
            if (!q.isEmpty() && !(PlayerService.norm(Data.RN[i]) + " " + Data.RL[i].toLowerCase() + " " + Data.RA[i]).contains(q)) {
                continue;
            }
            TextView c = ui.bold(Data.rn(this, i), 13, ui.TXT);
            c.setTag(i);
            c.setPadding(dpToPx(14), dpToPx(8), dpToPx(14), dpToPx(8));
            c.setBackground(ui.rip(ui.CHIP, 20, 1, ui.LINE));
            final int idx = i;
            c.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting a chip updates rec and saves it. The refresh re-highlights chips,
                    // and because rec is in the signature, the rows rebuild for the new reciter.
                    rec = idx;
                    Data.setReciter(MainActivity.this, idx);
                    refresh();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(dpToPx(3), 0, dpToPx(3), 0);
            c.setFocusable(true);
            chipRow.addView(c, lp);
            count++;
        }
        if (count == 0) {
            TextView none = ui.text(Tr.t(this, "noMatch"), 13, ui.SUB);
            chipRow.addView(none, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Runs on every tick and after most actions. It recounts availability and downloads over
     * surahs 1 to 114 and rebuilds shown. It updates the status, filter chip, empty text, chip
     * highlight, card, controls, verse and seek bar, and rebuilds list rows only when the
     * signature changes.
     */
    void refresh() {
        if (quiet) {
            return;
        }
        reciterLine.setText(Data.rn(this, rec) + "  \u00B7  " + Tr.t(this, "quran"));
        shown.clear();
        int dlCount = 0, availCount = 0;
        // Checks each surah for availability and a file on every call, so this loop runs about
        // every 400 ms while the screen is visible.
        for (int s = 1; s <= 114; s++) {
            boolean h = Data.has(this, rec, s);
            if (Data.avail(rec, s)) {
                availCount++;
            }
            if (h) {
                dlCount++;
            }
            if (!onlyDl || h) {
                shown.add(s);
            }
        }
        // For example, "downloaded : 10 / 114". The second count includes every available surah,
        // downloaded or not.
        String st = Tr.t(this, "downloaded") + " : " + dlCount + " / " + availCount;
        if (rec == 12) {
            st += "  \u00B7  " + Tr.t(this, "karaaniNote");
        }
        // The last download error is appended for as long as DownloadService.lastError is not
        // null.
        if (DownloadService.lastError != null) {
            st += "  (" + Tr.t(this, "error") + " : " + DownloadService.lastError + ")";
        }
        status.setText(st);
        filterChip.setBackground(ui.rip(onlyDl ? ui.ACC : ui.CHIP, 20, 1, onlyDl ? 0 : ui.LINE));
        filterChip.setTextColor(onlyDl ? ui.ONACC : ui.TXT);

        // The list can be empty only when onlyDl is on and nothing is downloaded, since otherwise
        // all 114 surahs are added.
        if (shown.isEmpty()) {
            emptyTv.setText(Tr.t(this, "onlyDl") + " : 0\n" + Tr.t(this, "download"));
            emptyTv.setVisibility(View.VISIBLE);
        } else {
            emptyTv.setVisibility(View.GONE);
        }

        // Starts at 1 to skip the search button. Only children tagged with an Integer are reciter
        // chips.
        for (int i = 1; i < chipRow.getChildCount(); i++) {
            View v = chipRow.getChildAt(i);
            if (v.getTag() instanceof Integer) {
                TextView c = (TextView) v;
                int idx = (Integer) v.getTag();
                c.setBackground(ui.rip(idx == rec ? ui.ACC : ui.CHIP, 20, 1, idx == rec ? 0 : ui.LINE));
                c.setTextColor(idx == rec ? ui.ONACC : ui.TXT);
            }
        }

        // curSurah 0 means nothing is loaded. The state label, text toggle, seek bar, times and
        // prev and next buttons are then hidden.
        boolean playing = PlayerService.curSurah != 0;
        if (playing) {
            cardTitle.setText(Tr.t(this, "surah") + " " + Data.name(this, PlayerService.curSurah));
            cardSub.setText(Data.rn(this, PlayerService.curReciter));
            cardState.setText(Tr.t(this, PlayerService.streaming ? "stream" : "local"));
        } else {
            cardTitle.setText(Tr.t(this, "quran"));
            cardSub.setText(Tr.t(this, "pick"));
        }
        ui.show(playing, cardState);
        ui.show(playing, txtBtn);
        ui.show(playing, seek);
        ui.show(playing, timesRow);
        ui.show(playing, prevBtn);
        ui.show(playing, nextBtn);
        boolean showText = Data.prefs(this).getBoolean("showtext", true);
        txtBtn.setTextColor(showText ? ui.ACC : ui.SUB);
        txtBtn.setBackground(ui.rip(showText ? ui.CHIP : 0, 17, showText ? 1 : 0, ui.ACC));
        // The play glyph follows PlayerService.playing on each tick, so changes made from
        // elsewhere, such as the service's own controls, show within 400 ms.
        playBtn.setText(PlayerService.playing ? "\u23F8" : "\u25B6");

        updateVerse();

        int dur = PlayerService.duration(), pos = PlayerService.position();
        if (!dragging) {
            // Progress is pos*1000/dur in long arithmetic: pos 60000 with dur 240000 gives 250. A
            // duration of 0 gives 0, which avoids dividing by zero.
            seek.setProgress(dur > 0 ? (int) ((long) pos * 1000 / dur) : 0);
            tCur.setText(formatTime(pos));
        }
        durationTimeView.setText(formatTime(dur));

        // Holds everything that changes row content: selected reciter, playing surah and reciter,
        // filter, language, current download and its percent, pending count, downloaded count and
        // list size. The play position is left out, so ticks during playback do not rebuild the
        // rows.
        String sig = rec + "|" + PlayerService.curSurah + "|" + PlayerService.curReciter + "|" + onlyDl + "|"
                + Tr.idx(this) + "|" + DownloadService.current + "|" + DownloadService.curPct + "|"
                + DownloadService.pending.size() + "|" + dlCount + "|" + shown.size();
        if (!sig.equals(lastSig)) {
            lastSig = sig;
            // getView builds new views, so notifyDataSetChanged would drop focus. The focused item
            // position and the index of the focused view among that item's direct children are
            // saved first. When the focused view is deeper than a direct child, indexOfChild gives
            // -1 and the item itself is refocused later.
            int focusPos = -1, focusChild = -1;
            View focusedView = listView.hasFocus() ? listView.findFocus() : null;
            if (focusedView != null) {
                int pi = listView.getPositionForView(focusedView);
                View v = listView.getChildAt(pi - listView.getFirstVisiblePosition());
                focusPos = pi;
                if (v != null && v != focusedView) {
                    focusChild = ((ViewGroup) v).indexOfChild(focusedView);
                }
            }
            adapter.notifyDataSetChanged();
            if (focusPos >= 0) {
                final int fp = focusPos, fc = focusChild;
                // Posted so it runs after the list lays out its new children. If the saved
                // position is no longer on screen, nothing is focused.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        View v = listView.getChildAt(fp - listView.getFirstVisiblePosition());
                        if (v == null) {
                            return;
                        }
                        View target = fc >= 0 && v instanceof ViewGroup ? ((ViewGroup) v).getChildAt(fc) : v;
                        if (target != null) {
                            target.requestFocus();
                        }
                    }
                });
            }
        }
    }

    /**
     * The verse box is hidden when the text toggle is off or nothing is loaded. For reciters where
     * Data.warsh is true, the whole surah is drawn once in its own font and scrolled in step with
     * progress. For the rest, the current ayah from Data.curAyah is shown with its translation,
     * and it is redrawn only when the ayah or surah changes.
     */
    void updateVerse() {
        boolean show = Data.prefs(this).getBoolean("showtext", true) && PlayerService.curSurah != 0;
        verseBox.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            return;
        }
        final int s = PlayerService.curSurah;
        int r = PlayerService.curReciter;

        if (Data.warsh(r)) {
            String[] a = Data.warshAyahs(this, s);
            // -7 marks that the whole-surah text is already drawn. It is rebuilt only when the
            // surah changes or another path has changed lastVerse.
            if (s != lastVerseSurah || lastVerse != -7) {
                StringBuilder sb = new StringBuilder();
                // Surahs 1 and 9 get no opening line; all others have it prepended.
                if (s != 1 && s != 9) {
                    sb.append("\u0628\u0650\u0633\u0652\u0645\u0650 \u0671\u0644\u0644\u064E\u0651\u0647\u0650 \u0671\u0644\u0631\u064E\u0651\u062D\u0652\u0645\u064E\u0670\u0646\u0650 \u0671\u0644\u0631\u064E\u0651\u062D\u0650\u064A\u0645\u0650\n");
                }
                for (int i = 0; i < a.length; i++) {
                    // Each ayah is followed by a marker and its number from Data.arDigits,
                    // counting from 1.
                    sb.append(a[i]).append(" \u06DD").append(Data.arDigits(i + 1)).append(' ');
                }
                if (Data.warshFont(this) != null) {
                    verseAr.setTypeface(Data.warshFont(this));
                }
                verseAr.setText(sb.toString());
                verseTr.setText("");
                lastVerse = -7;
                lastVerseSurah = s;
            }
            // Whole surah is shown; scroll it in step with playback progress
            int duration = PlayerService.duration();
            // The fraction is position over duration, capped at 1. Position 90000 of 180000 gives
            // 0.5, which scrolls to half the scrollable height. A duration of 0 gives 0, the top.
            final float fr = duration > 0 ? Math.min(1f, (float) PlayerService.position() / duration) : 0;
            verseBox.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so the heights are measured after the new text is laid out. max is
                    // content height minus viewport height, and it is 0 when everything fits.
                    int max = Math.max(0, verseBox.getChildAt(0).getHeight() - verseBox.getHeight());
                    verseBox.scrollTo(0, (int) (max * fr));
                }
            });
            return;
        }
        // Leaving the warsh path: if verseAr still has the warsh typeface, it is reset and
        // lastVerse is set to -9 so the check below does not skip the redraw.
        if (verseAr.getTypeface() == Data.warshTf && Data.warshTf != null) {
            verseAr.setTypeface(Typeface.DEFAULT);
            lastVerse = -9;
        }
        String[] ay = Data.ayahs(this, s);
        // curAyah maps playback time to a 1-based ayah number. A value of 0 or less means playback
        // is before the first ayah.
        int cur = Data.curAyah(this, r, s, PlayerService.position(), PlayerService.duration(), ay);
        if (cur == lastVerse && s == lastVerseSurah) {
            return;
        }
        lastVerse = cur;
        lastVerseSurah = s;
        // Before the first ayah, the opening line is shown, except for surahs 1 and 9, which get
        // empty text. The translation line is cleared either way.
        if (cur <= 0) {
            verseAr.setText(s == 1 || s == 9 ? "" : "\u0628\u0650\u0633\u0652\u0645\u0650 \u0671\u0644\u0644\u064E\u0651\u0647\u0650 \u0671\u0644\u0631\u064E\u0651\u062D\u0652\u0645\u064E\u0670\u0646\u0650 \u0671\u0644\u0631\u064E\u0651\u062D\u0650\u064A\u0645\u0650");
            verseTr.setText("");
            return;
        }
        // ay is 0-based, so ayah cur is ay[cur-1]. For cur 3, ay[2] is shown with the number 3
        // after it.
        verseAr.setText(ay[cur - 1] + " \u06DD" + Data.arDigits(cur));
        String code = Tr.code(this);
        // No translation is loaded for the Arabic interface. Otherwise Data.trans gives the
        // language's array, and the bounds check leaves the line empty when that array is missing
        // or shorter than the ayah number.
        String[] tr = code.equals("ar") ? null : Data.trans(this, code, s);
        verseTr.setText(tr != null && (cur - 1) < tr.length ? tr[cur - 1] : "");
        verseTr.setTextDirection(Tr.rtl(this) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        // Each new ayah starts at the top of the box.
        verseBox.scrollTo(0, 0);
    }

    /**
     * Actions depend on the item's position: 0 cancels all downloads, 1 opens speed, 2 opens
     * sleep, and anything else opens about. Reordering items needs the branches changed to match.
     * The dialog is dismissed before acting.
     */
    void showMenu() {
        final String[] items = {"\u23F9   " + Tr.t(this, "stop"), "\u23F1   " + Tr.t(this, "speed"),
                "\uD83C\uDF19   " + Tr.t(this, "sleep"), "\u24D8   " + Tr.t(this, "about")};
        ListView lv = new ListView(this);
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        final android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(this).setTitle(Tr.t(this, "menu")).setView(lv)
                .setNegativeButton(Tr.t(this, "close"), null).create();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dlg.dismiss();
                if (position == 0) {
                    DownloadService.cancelAll(MainActivity.this);
                    Toast.makeText(MainActivity.this, Tr.t(MainActivity.this, "stop"), Toast.LENGTH_SHORT).show();
                } else if (position == 1) {
                    showSpeed();
                } else if (position == 2) {
                    showSleep();
                } else {
                    showAbout();
                }
            }
        });
        dlg.show();
    }

    void showQueue() {
        // With nothing playing, the queue uses the selected reciter and starts at surah 1.
        // Otherwise it uses the playing reciter from the current surah. An active playlist in
        // PlayerService.queue is listed whole. Without one, up to 20 surahs are listed: start 100
        // gives 100 to 114, and start 5 gives 5 to 24.
        final int r = PlayerService.curSurah == 0 ? rec : PlayerService.curReciter;
        int start = PlayerService.curSurah == 0 ? 1 : PlayerService.curSurah;
        final int[] aq = PlayerService.queue;
        final ArrayList<Integer> q = new ArrayList<>();
        if (aq != null) {
            for (int v : aq) {
                q.add(v);
            }
        } else {
            for (int s = start; s <= Math.min(114, start + 19); s++) {
                q.add(s);
            }
        }
        ArrayList<String> items = new ArrayList<>();
        for (int s : q) {
            items.add((s == PlayerService.curSurah ? "\u25B6 " : "") + s + ". " + Data.name(this, s) + "  -  " + Data.rn(this, r));
        }
        ListView lv = new ListView(this);
        lv.setLayoutDirection(Tr.dir(this));
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        final android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(this)
                .setTitle(PlayerService.queue != null ? Tr.t(this, "queueA") + " : " + PlayerService.queueName : Tr.t(this, "queue"))
                .setView(lv).setPositiveButton(Tr.t(this, "close"), null).create();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking an item first switches the selected reciter to the listed one, because
                // playSurah and playPlaylist send rec as "r".
                rec = r;
                Data.setReciter(MainActivity.this, r);
                if (aq != null) {
                    // Playlist items replay the named playlist from the tapped index, which relies
                    // on list positions matching queue indices.
                    playPlaylist(PlayerService.queueName, position);
                } else {
                    playSurah(q.get(position));
                }
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Adds one SeekBar per band of the service's equalizer. Progress is offset from the lowest
     * level: a range of -1500 to 1500 gives max 3000, and level 0 shows as 1500. Changes go to the
     * live equalizer and are saved as "eq" plus the band number. A null equalizer or any exception
     * shows a message instead.
     */
    void showEq() {
        LinearLayout col = new LinearLayout(this);
        col.setOrientation(LinearLayout.VERTICAL);
        col.setPadding(dpToPx(20), dpToPx(10), dpToPx(20), dpToPx(10));
        final android.media.audiofx.Equalizer e = PlayerService.eq;
        if (e == null) {
            col.addView(ui.text(Tr.t(this, "eqNeed"), 14, ui.TXT));
        } else {
            try {
                final short[] range = e.getBandLevelRange();
                for (int b = 0; b < e.getNumberOfBands(); b++) {
                    final short band = (short) b;
                    // getCenterFreq returns milliHertz, so /1000 gives Hz. Values of 1000 Hz or
                    // more are shown in kHz with integer division: 3600000 mHz becomes 3600 Hz,
                    // shown as "3 kHz".
                    int freq = e.getCenterFreq(band) / 1000;
                    col.addView(ui.cap(freq >= 1000 ? (freq / 1000) + " kHz" : freq + " Hz", 11, ui.SUB));
                    SeekBar sb = new SeekBar(this);
                    sb.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    sb.setMax(range[1] - range[0]);
                    sb.setProgress(e.getBandLevel(band) - range[0]);
                    sb.getProgressDrawable().setTint(ui.ACC);
                    sb.getThumb().setTint(ui.ACC);
                    sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar s, int p, boolean u) {
                            if (!u) {
                                return;
                            }
                            try {
                                e.setBandLevel(band, (short) (range[0] + p));
                            } catch (Exception ignored) {
                            }
                            // The level is saved even if setBandLevel threw.
                            Data.prefs(MainActivity.this).edit().putInt("eq" + band, range[0] + p).apply();
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar s) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar s) {
                        }
                    });
                    col.addView(sb);
                }
            } catch (Exception ex) {
                col.addView(ui.text(Tr.t(this, "eqNA"), 14, ui.TXT));
            }
        }
        new android.app.AlertDialog.Builder(this).setTitle(Tr.t(this, "eqTitle")).setView(col)
                .setPositiveButton(Tr.t(this, "ok"), null).show();
    }

    /**
     * Requires at least 30 MiB (31457280 bytes) free on the volume that holds the reciter's
     * folder. Below that it shows a toast and returns false. If the StatFs check throws, the
     * method returns true.
     */
    boolean spaceOk() {
        try {
            if (new StatFs(Data.dir(this, rec).getPath()).getAvailableBytes() < 30L * 1024 * 1024) {
                Toast.makeText(this, Tr.t(this, "noSpace"), Toast.LENGTH_LONG).show();
                return false;
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * v and l are parallel arrays, so they must keep the same order and length. The tapped index
     * picks both the speed and its toast label.
     */
    void showSpeed() {
        final float[] v = {0.75f, 1f, 1.25f, 1.5f};
        final String[] l = {"0.75\u00D7", "1\u00D7", "1.25\u00D7", "1.5\u00D7"};
        ListView lv = new ListView(this);
        lv.setLayoutDirection(Tr.dir(this));
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, l));
        final android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(this).setTitle(Tr.t(this, "speed")).setView(lv)
                .setNegativeButton(Tr.t(this, "close"), null).create();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View view, int pos, long id) {
                PlayerService.setSpeed(MainActivity.this, v[pos]);
                dlg.dismiss();
                Toast.makeText(MainActivity.this, l[pos], Toast.LENGTH_SHORT).show();
            }
        });
        dlg.show();
    }

    /**
     * The minutes go as the "min" extra of a SLEEP intent. The last entry sends 0 under the cancel
     * label. The start follows the same API 26 rule as the other service intents.
     */
    void showSleep() {
        final int[] m = {15, 30, 45, 60, 0};
        final String[] l = {"15 min", "30 min", "45 min", "60 min", Tr.t(this, "cancelSleep")};
        ListView lv = new ListView(this);
        lv.setLayoutDirection(Tr.dir(this));
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, l));
        final android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(this).setTitle(Tr.t(this, "sleep")).setView(lv)
                .setNegativeButton(Tr.t(this, "close"), null).create();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View view, int pos, long id) {
                Intent intent = new Intent(MainActivity.this, PlayerService.class).setAction("SLEEP").putExtra("min", m[pos]);
                if (Build.VERSION.SDK_INT >= 26) {
                    MainActivity.this.startForegroundService(intent);
                } else {
                    MainActivity.this.startService(intent);
                }
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Tr.NAMES and Tr.CODES are matched by index, and the current Tr.idx is pre-checked. A pick
     * saves the code and recreates the activity so attachBaseContext and all texts load again.
     */
    void showLang() {
        ListView lv = new ListView(this);
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, Tr.NAMES));
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setItemChecked(Tr.idx(this), true);
        final android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(this).setTitle(Tr.t(this, "lang")).setView(lv)
                .setNegativeButton(Tr.t(this, "cancel"), null).create();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View view, int pos, long id) {
                Data.prefs(MainActivity.this).edit().putString("lang", Tr.CODES[pos]).apply();
                dlg.dismiss();
                recreate();
            }
        });
        dlg.show();
    }

    /**
     * The about text is built from Tr strings. Language index 0 selects the first of two fixed
     * developer strings.
     */
    void showAbout() {
        new android.app.AlertDialog.Builder(this).setMessage(Tr.t(this, "dev") + " : "
                + (Tr.idx(this) == 0 ? "\u0633\u0627\u0645\u0631 \u0646\u0627\u062F\u0631" : "SAMER NADER") + "\n\n" + Tr.t(this, "about") + "\n"
                + Tr.t(this, "aboutW") + "\n\n" + Tr.t(this, "karaaniNote") + "\n\n"
                + Tr.t(this, "hadithSrc") + "\n\n" + Tr.t(this, "autoNote") + "\n\n"
                + Tr.t(this, "trNote")).setPositiveButton(Tr.t(this, "ok"), null).show();
    }

    /**
     * Shows the bookmark as surah name and ayah, read from bmS and bmA, and hides it when bmS is
     * 0. It runs in onResume, so a bookmark changed while the screen was away shows on return.
     */
    void updBm() {
        int s = Data.prefs(this).getInt("bmS", 0), a = Data.prefs(this).getInt("bmA", 0);
        if (s > 0) {
            bmView.setVisibility(View.VISIBLE);
            bmView.setText("\uD83D\uDD16  " + Tr.t(this, "bmResume") + " \u00B7 " + Tr.t(this, "surah") + " " + Data.name(this, s) + " : " + a);
        } else {
            bmView.setVisibility(View.GONE);
        }
    }

    /**
     * lastSig is cleared so the first tick rebuilds the rows even if the signature matches the
     * last one. post starts the tick at once, not after 400 ms.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updBm();
        lastSig = "";
        handler.post(tick);
    }

    /**
     * Removing the tick stops the poll while the screen is not visible. Only tick is removed from
     * the handler.
     */
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(tick);
    }

    /**
     * Sends the playlist name, start index and current reciter to the service, with the same API
     * 26 start rule.
     */
    void playPlaylist(String name, int idx) {
        Intent intent = new Intent(this, PlayerService.class).setAction("PLAYLIST").putExtra("r", rec).putExtra("name", name).putExtra("idx", idx);
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Replaces colons and newlines with spaces and trims. " Morning:\nList " becomes "Morning
     * List".
     */
    String cleanName(String s) {
        return s.replace(":", " ").replace("\n", " ").trim();
    }

    /**
     * Lists each playlist with its length and adds one last "new" item. Its index equals
     * names.size(), which the click handler checks.
     */
    void showPlaylists() {
        final ArrayList<String> names = Data.plNames(this);
        ArrayList<String> items = new ArrayList<>();
        for (String n : names) {
            items.add("\uD83C\uDFB5  " + n + "  (" + Data.plGet(this, n).length + ")");
        }
        items.add("\uFF0B  " + Tr.t(this, "newPl"));
        ListView lv = new ListView(this);
        lv.setLayoutDirection(Tr.dir(this));
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        final android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(this).setTitle(Tr.t(this, "playlists")).setView(lv)
                .setPositiveButton(Tr.t(this, "close"), null).create();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
                dlg.dismiss();
                if (pos == names.size()) {
                    newPlaylist(null);
                } else {
                    showPlaylist(names.get(pos));
                }
            }
        });
        dlg.show();
    }

    /**
     * A name that is empty after cleaning is ignored without notice. An existing name is not
     * overwritten, so entering a duplicate just continues with that playlist. When then is given
     * it runs in place of opening the playlist.
     */
    void newPlaylist(final Runnable then) {
        final EditText e = new EditText(this);
        e.setHint(Tr.t(this, "plName"));
        e.setLayoutDirection(Tr.dir(this));
        new android.app.AlertDialog.Builder(this).setTitle(Tr.t(this, "newPl")).setView(e)
                .setPositiveButton(Tr.t(this, "create"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int w) {
                        String n = cleanName(e.getText().toString());
                        if (n.isEmpty()) {
                            return;
                        }
                        if (!Data.plNames(MainActivity.this).contains(n)) {
                            Data.plSet(MainActivity.this, n, new int[0]);
                        }
                        if (then != null) {
                            then.run();
                        } else {
                            showPlaylist(n);
                        }
                    }
                }).setNegativeButton(Tr.t(this, "cancel"), null).show();
    }

    /**
     * With no playlists, it first asks for a name and then calls itself again, now with a list to
     * pick from. The chosen playlist gets s appended at the end, and duplicates are allowed.
     */
    void addToPlaylist(final int s) {
        final ArrayList<String> names = Data.plNames(this);
        if (names.isEmpty()) {
            newPlaylist(new Runnable() {
                @Override
                public void run() {
                    addToPlaylist(s);
                }
            });
            return;
        }
        ArrayList<String> items = new ArrayList<>(names);
        items.add("\uFF0B  " + Tr.t(this, "newPl"));
        ListView lv = new ListView(this);
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        final android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(this)
                .setTitle(String.format(Tr.t(this, "addTo"), Data.name(this, s))).setView(lv)
                .setNegativeButton(Tr.t(this, "cancel"), null).create();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
                dlg.dismiss();
                if (pos == names.size()) {
                    newPlaylist(new Runnable() {
                        @Override
                        public void run() {
                            addToPlaylist(s);
                        }
                    });
                    return;
                }
                int[] old = Data.plGet(MainActivity.this, names.get(pos));
                // Copies into an array one slot longer and puts s in the new last slot: [2,18]
                // plus 36 gives [2,18,36].
                int[] q = Arrays.copyOf(old, old.length + 1);
                q[old.length] = s;
                Data.plSet(MainActivity.this, names.get(pos), q);
                Toast.makeText(MainActivity.this, String.format(Tr.t(MainActivity.this, "added"), names.get(pos)), Toast.LENGTH_SHORT).show();
            }
        });
        dlg.show();
    }

    /**
     * Tapping an entry plays the playlist from that index. A long press removes that entry and
     * reopens the dialog. For an empty playlist the placeholder item sits at position 0, which
     * equals q.length, so both handlers skip it. Play all does nothing when empty, and the neutral
     * button deletes the whole playlist.
     */
    void showPlaylist(final String name) {
        final int[] q = Data.plGet(this, name);
        ArrayList<String> items = new ArrayList<>();
        for (int s : q) {
            items.add(s + ". " + Data.name(this, s));
        }
        if (q.length == 0) {
            items.add(Tr.t(this, "emptyPl"));
        }
        ListView lv = new ListView(this);
        lv.setLayoutDirection(Tr.dir(this));
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        final android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(this).setTitle(name + "  (" + Tr.t(this, "plHint") + ")").setView(lv)
                .setPositiveButton("\u25B6 " + Tr.t(this, "playAll"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int w) {
                        if (q.length > 0) {
                            playPlaylist(name, 0);
                        }
                    }
                }).setNeutralButton(Tr.t(this, "delPl"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int w) {
                        Data.plDelete(MainActivity.this, name);
                    }
                }).setNegativeButton(Tr.t(this, "close"), null).create();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
                if (pos < q.length) {
                    playPlaylist(name, pos);
                    dlg.dismiss();
                }
            }
        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> p, View v, int pos, long id) {
                if (pos >= q.length) {
                    return true;
                }
                // Builds an array one shorter that skips index pos: [2,18,36] without position 1
                // gives [2,36]. Only the long-pressed entry is removed, even when the same surah
                // appears twice.
                int[] n = new int[q.length - 1];
                int k = 0;
                for (int i = 0; i < q.length; i++) {
                    if (i != pos) {
                        n[k++] = q[i];
                    }
                }
                Data.plSet(MainActivity.this, name, n);
                dlg.dismiss();
                showPlaylist(name);
                return true;
            }
        });
        dlg.show();
    }
}
