/*
 * Wraps a screen's content in a frame with a shared four-tab bar pinned to the bottom, and builds
 * that bar. attach puts the content full-size in a FrameLayout and lays the bar over it with
 * bottom gravity. After layout it pads the content by the bar's measured height and pads the frame
 * by the system bottom inset. bar builds a hairline plus a row of four equal tabs, highlights the
 * one matching current, and on a tap opens the matching activity.
 */
package com.tormenix.islam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shared bottom navigation bar: emoji icon on top, small label below,
 * accent colour + chip highlight on the active tab.
 * Tapping a tab starts the target activity with reorder-to-front, so an
 * existing instance is brought forward instead of recreated.
 */
public class Nav {
  /**
   * Tab indices that also index ICON and KEY and pick the activity a tap opens; a current outside
   * 0..3 highlights no tab and lets every tab navigate.
   */
  public static final int QURAN = 0, HADITH = 1, ADHKAR = 2, PRAYER = 3;

  /**
   * ICON and KEY are parallel arrays indexed by the tab constants, and the loop in bar reads
   * exactly four entries from each.
   */
  static final String[] ICON = {"📖", "📜", "📿", "🕌"};
  static final String[] KEY = {"tabQuran", "tabHadith", "tabAdhkar", "tabPrayer"};

  /** Wrap a screen with its content + bottom nav. Returns the root layout. */
  public static FrameLayout attach(final Activity activity, final View root,
                                      int current) {
    Ui ui = new Ui(activity);
    FrameLayout frame = new FrameLayout(activity);
    frame.setBackgroundColor(ui.BG);
    // The content fills the frame and the bar added next draws on top of it.
    frame.addView(root, new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    final LinearLayout bar = bar(activity, current);
    final FrameLayout.LayoutParams barLp =
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    frame.addView(bar, barLp);
    // Pad the content's bottom by the bar's height so the bar doesn't cover it.
    bar.post(new Runnable() { @Override public void run() {
      // post runs after the bar is laid out; before that getHeight is 0, hence the h > 0 guard,
      // and the inequality check skips redundant setPadding calls that would trigger another
      // layout.
      int h = bar.getHeight();
      if (h > 0 && root.getPaddingBottom() != h)
        root.setPadding(root.getPaddingLeft(), root.getPaddingTop(),
            root.getPaddingRight(), h);
    }});
    // Keep the bar above the gesture/nav bar too.
    frame.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
      @Override public WindowInsets onApplyWindowInsets(View v, WindowInsets ins) {
        // Padding the frame itself shifts the bottom-gravity bar up by the inset, so the bar sits
        // clear of the system navigation area.
        int inset = ins.getSystemWindowInsetBottom();
        if (v.getPaddingBottom() != inset)
          v.setPadding(v.getPaddingLeft(), v.getPaddingTop(),
              v.getPaddingRight(), inset);
        return ins;
      }
    });
    return frame;
  }

  public static LinearLayout bar(final Activity a, final int current) {
    final Ui ui = new Ui(a);
    LinearLayout nav = new LinearLayout(a);
    nav.setOrientation(LinearLayout.VERTICAL);
    nav.setBackgroundColor(ui.CARD);

    // Hairline top border
    View line = new View(a); line.setBackgroundColor(ui.LINE);
    nav.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ui.dp(1)));

    LinearLayout row = new LinearLayout(a);
    row.setOrientation(LinearLayout.HORIZONTAL);
    // Forcing LTR keeps the tabs in constant order, Quran on the left, even when the locale lays
    // out right-to-left.
    row.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    row.setPadding(ui.dp(4), ui.dp(4), ui.dp(4), ui.dp(4));

    for (int i = 0; i < 4; i++) {
      final int idx = i;
      final boolean on = (i == current);
      LinearLayout item = new LinearLayout(a);
      item.setOrientation(LinearLayout.VERTICAL);
      item.setGravity(Gravity.CENTER);
      item.setPadding(0, ui.dp(5), 0, ui.dp(5));
      // Width 0 with weight 1 gives each of the four tabs a quarter of the row.
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);

      // Inactive tabs get a fully transparent fill, so only the active tab shows the chip colour.
      item.setBackground(ui.rip(on ? ui.CHIP : Color.TRANSPARENT, 16, 0, 0));

      TextView icon = ui.text(ICON[idx], 15, on ? ui.ACC : ui.SUB);
      icon.setGravity(Gravity.CENTER);
      TextView label = ui.text(Tr.t(a, KEY[idx]), 10, on ? ui.ACC : ui.SUB);
      label.setGravity(Gravity.CENTER);
      label.setPadding(0, ui.dp(3), 0, 0);

      item.addView(icon);
      item.addView(label);
      item.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Tapping the active tab does nothing, so the current screen is never relaunched on top
          // of itself.
          if (idx == current) return;
          // Any index not matched earlier, including values outside 0..3, opens PrayerActivity.
          Class<?> cls = idx == QURAN ? MainActivity.class
              : idx == HADITH ? HadithActivity.class
              : idx == ADHKAR ? AdhkarActivity.class : PrayerActivity.class;
          Intent in = new Intent(a, cls);
          in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
          a.startActivity(in);
          // Close every screen except MainActivity, which stays alive.
          if (!(a instanceof MainActivity)) a.finish();
        }
      });
      row.addView(item, lp);
    }
    nav.addView(row, new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return nav;
  }
}
