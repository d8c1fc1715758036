/*
 * Shows one of two asset text collections as a scrolling list of cards grouped under category
 * headers, with a two-tab bar at the top that switches between them. Tapping a tab sets mode and
 * calls build(), which reloads the collection and flattens it into rows; then paintSeg() restyles
 * the tabs. The adapter reads only rows and coll, so those two must always describe the same
 * collection. Tapping a card opens a dialog with the full text and a button that copies it.
 */
package com.tormenix.islam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class AdhkarActivity extends Activity {

    /**
     * Indexed by mode, so the tab order in onCreate must match this order.
     */
    static final String[] ASSETS = {"a_adhkar.txt", "a_duas.txt"};

    Ui ui;
    Texts.Coll coll;
    int mode = 0;                                       // 0 أذكار · 1 أدعية
    ArrayList<int[]> rows = new ArrayList<>();          // [0, category] أو [1, itemIndex]
    BaseAdapter adapter;
    TextView count;
    LinearLayout segBar;
    ListView listView;

    int dp(int v) { return ui.dp(v); }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Data.tvScale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Data.init(this);
        ui = new Ui(this);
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
        int pad = dp(14);
        root.setPadding(pad, dp(6), pad, 0);

        LinearLayout top = new LinearLayout(this);
        top.setGravity(Gravity.CENTER_VERTICAL);
        // The header row and the tab bar are pinned to left-to-right, whatever direction the root
        // takes from Tr.dir. The weight-1 title then always pushes the count label to the right
        // edge.
        top.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        TextView title = ui.bold(Tr.t(this, "adhkar"), 20, ui.TXT);
        top.addView(title, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        count = ui.cap("", 10, ui.SUB);
        top.addView(count, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(top);

        segBar = new LinearLayout(this);
        segBar.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        segBar.setBackground(ui.rr(ui.CHIP, 22));
        segBar.setPadding(dp(4), dp(4), dp(4), dp(4));
        String[] tabs = {Tr.t(this, "adhkar"),
                Tr.t(this, "duas")};
        // The loop index becomes the mode value for each tab, so the first tab is mode 0 and the
        // second is mode 1. paintSeg relies on child position equalling mode.
        for (int ti = 0; ti < 2; ti++) {
            final int idx = ti;
            TextView tv = ui.bold(tabs[ti], 13, ui.TXT);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(dp(12), dp(8), dp(12), dp(8));
            tv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mode = idx;
                    build();
                    paintSeg();
                }
            });
            segBar.addView(tv, new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        LinearLayout.LayoutParams segLp =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        segLp.topMargin = dp(10);
        root.addView(segBar, segLp);

        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setClipToPadding(false);
        listView.setPadding(0, dp(8), 0, dp(12));
        adapter = new BaseAdapter() {
            public int getCount() { return rows.size(); }
            public Object getItem(int i) { return rows.get(i); }
            public long getItemId(int i) { return i; }
            // Each call builds a fresh view from rows[position]. A header row [0, c] becomes a
            // category label, and an item row [1, i] becomes a card for coll.items[i].
            public View getView(int position, View convert, ViewGroup parent) {
                final int[] r = rows.get(position);
                if (r[0] == 0) {
                    // If a category index has no entry in coll.cat, an empty header is shown
                    // instead of throwing.
                    TextView h = ui.bold(r[1] < coll.cat.size() ? coll.cat.get(r[1]) : "", 14, ui.ACC);
                    h.setPadding(dp(4), dp(16), dp(4), dp(6));
                    h.setTextDirection(View.TEXT_DIRECTION_RTL);
                    return h;
                }
                final Texts.Item it = coll.items.get(r[1]);
                LinearLayout box = new LinearLayout(AdhkarActivity.this);
                box.setOrientation(LinearLayout.VERTICAL);
                int p = dp(14);
                box.setPadding(p, dp(12), p, dp(12));
                box.setBackground(ui.rip(ui.CARD, 16, 1, ui.LINE));
                TextView t = ui.bold(it.title, 15, ui.TXT);
                t.setTextDirection(View.TEXT_DIRECTION_RTL);
                t.setGravity(Gravity.RIGHT);
                box.addView(t);
                TextView b = ui.text(it.text, 17, ui.TXT);
                b.setTextDirection(View.TEXT_DIRECTION_RTL);
                b.setGravity(Gravity.RIGHT);
                b.setLineSpacing(0, 1.7f);
                b.setPadding(0, dp(8), 0, 0);
                // Cards cut the body at 12 lines with an ellipsis; the full text is only reachable
                // through the dialog from show().
                b.setMaxLines(12);
                b.setEllipsize(TextUtils.TruncateAt.END);
                box.addView(b);
                // The count and reference lines are added only when non-empty, so cards without
                // them stay shorter.
                if (it.count.length() > 0) {
                    TextView c = ui.text(Tr.t(AdhkarActivity.this, "count")
                            + " : " + it.count, 11, ui.SUB);
                    c.setPadding(0, dp(8), 0, 0);
                    c.setTextDirection(View.TEXT_DIRECTION_RTL);
                    c.setGravity(Gravity.RIGHT);
                    box.addView(c);
                }
                if (it.ref.length() > 0) {
                    TextView ref = ui.text(it.ref, 10, ui.SUB);
                    ref.setPadding(0, dp(4), 0, 0);
                    ref.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    box.addView(ref);
                }
                // The click handler captures this row's item, so the dialog always shows the card
                // that was tapped.
                box.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) { show(it); }
                });
                LinearLayout wrap = new LinearLayout(AdhkarActivity.this);
                wrap.setPadding(0, 0, 0, dp(7));
                wrap.addView(box, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return wrap;
            }
        };
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // The content view is set before build() runs, and count, listView and adapter already
        // exist at this point. build() writes to all three.
        setContentView(Nav.attach(this, root, Nav.ADHKAR));
        build();
        paintSeg();
    }

    void paintSeg() {
        for (int i = 0; i < segBar.getChildCount(); i++) {
            TextView tv = (TextView) segBar.getChildAt(i);
            // The selected tab gets the card colour and the accent text colour. The others get 0
            // as background colour and the secondary text colour.
            tv.setBackground(ui.rr(i == mode ? ui.CARD : 0, 18));
            tv.setTextColor(i == mode ? ui.ACC : ui.SUB);
        }
    }

    /**
     * Rebuilds rows for the current mode. A header row is added each time an item's category
     * differs from the one before it. For example, item categories [0,0,1,0] give rows
     * [0,0],[1,0],[1,1],[0,1],[1,2],[0,0],[1,3]. A category that comes back later therefore gets a
     * second header, so items are expected to be stored grouped by category.
     */
    void build() {
        coll = Texts.coll(this, ASSETS[mode]);
        rows.clear();
        int lastCat = -1;
        for (int i = 0; i < coll.items.size(); i++) {
            int c = coll.items.get(i).cat;
            if (c != lastCat) { rows.add(new int[]{0, c}); lastCat = c; }
            rows.add(new int[]{1, i});
        }
        // The count shows the number of items only; header rows are not counted.
        count.setText(coll.items.size() + " "
                + Tr.t(this, mode == 0 ? "adhkar" : "duas"));
        // The null check allows build() to run before the adapter exists.
        if (adapter != null) adapter.notifyDataSetChanged();
        // Jumps back to the top so a switch of tab never opens partway down the other list.
        listView.setSelection(0);
    }

    void show(final Texts.Item it) {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(dp(18), dp(8), dp(18), dp(4));
        TextView t = ui.bold(it.title, 16, ui.TXT);
        t.setTextDirection(View.TEXT_DIRECTION_RTL);
        t.setGravity(Gravity.RIGHT);
        TextView b = ui.text(it.text, 19, ui.TXT);
        b.setTextDirection(View.TEXT_DIRECTION_RTL);
        b.setGravity(Gravity.RIGHT);
        b.setLineSpacing(0, 1.8f);
        b.setPadding(0, dp(10), 0, dp(6));
        // Unlike the card, the dialog always adds the reference and count views, and leaves them
        // empty when there is nothing to show.
        TextView ref = ui.text(it.ref, 10, ui.SUB);
        ref.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        ref.setPadding(0, dp(6), 0, 0);
        TextView c = ui.text(it.count.length() > 0
                ? Tr.t(this, "count") + " : " + it.count : "", 11, ui.SUB);
        c.setTextDirection(View.TEXT_DIRECTION_RTL);
        c.setGravity(Gravity.RIGHT);
        c.setPadding(0, dp(8), 0, 0);
        ScrollView sv = new ScrollView(this);
        LinearLayout inner = new LinearLayout(this);
        inner.setOrientation(LinearLayout.VERTICAL);
        inner.addView(t);
        inner.addView(b);
        inner.addView(c);
        inner.addView(ref);
        sv.addView(inner);
        box.addView(sv, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(400)));
        new AlertDialog.Builder(this)
                .setView(box)
                .setPositiveButton(Tr.t(this, "copyTxt"),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(android.content.DialogInterface d, int w) {
                                android.content.ClipboardManager cm =
                                        (android.content.ClipboardManager)
                                                getSystemService(CLIPBOARD_SERVICE);
                                // Only the body text is copied; the title, count and reference are
                                // left out.
                                cm.setPrimaryClip(android.content.ClipData.newPlainText(
                                        "dhikr", it.text));
                                Toast.makeText(AdhkarActivity.this,
                                        Tr.t(AdhkarActivity.this, "copied"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        })
                .setNegativeButton(Tr.t(this, "close"), null)
                .show();
    }
}
