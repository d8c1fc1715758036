/*
 * The Adhkar tab lists both collections by category and copies an item from its dialog; the adhkar
 * alarm posts the morning text for slot 0 and the evening or dua text for slot 1 by the day's
 * parity, and nothing while adhkar notifications are off.
 */
package com.tormenix.islam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Runs before each test, so every test starts with Texts.CC empty whatever an earlier test left in
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdhkarTest {
    @Before
    public void reset() { Texts.CC.clear(); }

    /**
     * Joins, one per line, the text of every TextView that TestUtil.all finds in each adapter row.
     * Rows are built straight from the adapter with no recycled view, so rows that are off screen
     * are checked too.
     */
    static String rows(ListView l) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            for (TextView t : TestUtil.all(l.getAdapter().getView(i, null, l), ""))
                s.append(t.getText()).append('\n');
        return s.toString();
    }

    @Test
    public void adhkarTabListsBothCollectionsAndCopiesOne() {
        MainActivity m = TestUtil.main();
        TestUtil.tap(TestUtil.root(m), "Adhkar");
        AdhkarActivity a = TestUtil.next(m, AdhkarActivity.class);
        String s = rows(a.listView);
        for (String x : new String[]{"أذكار الصباح", "أذكار المساء", "أذكار بعد الصلاة", "أذكار النوم",
                "آية الكرسي", "سيد الاستغفار", "باسمك اللهم أموت وأحيا", "Repetition : 100"})
            assertTrue(x, s.contains(x));
        // The count label follows the tab: 16 items under Adhkar here, and 10 once Duas is chosen
        // below.
        assertEquals("16 Adhkar", a.count.getText().toString());
        TestUtil.tap(TestUtil.root(a), "Duas");
        s = rows(a.listView);
        assertTrue(s.contains("أدعية من القرآن") && s.contains("أدعية من السنة") && s.contains("صحيح مسلم (2721)"));
        assertEquals("10 Duas", a.count.getText().toString());
        TestUtil.tap(TestUtil.root(a), "ربنا آتنا في الدنيا حسنة");
        // The item dialog's positive button does the copy, and idle(0) then runs whatever the
        // click posted before the clipboard is read.
        TestUtil.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestUtil.idle(0);
        // The tapped dua is expected to be the first item of a_duas.txt, and it is compared with
        // the exact text that reached the clipboard.
        assertEquals(Texts.coll(a, "a_duas.txt").items.get(0).text,
                a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Delivers the alarm intent for a slot to PrayerReceiver and returns the notification posted
     * under id 2100 plus the slot, or null when none was posted.
     */
    static Notification fire(Application app, int slot) {
        new PrayerReceiver().onReceive(app, new Intent(AdhkarNotify.ACTION_ALARM).putExtra("slot", slot));
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2100 + slot);
    }

    @Test
    public void adhkarAlarmPostsTheTextOfItsSlotAndDay() {
        Application app = RuntimeEnvironment.getApplication();
        // With the permission granted, the null from the first fire can only come from adhkar
        // notifications being off.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        assertNull(fire(app, 0));
        AdhkarNotify.setOn(app, true);
        // The default time zone is shared by the whole JVM, so it is put back in the finally block
        // even when an assertion fails.
        TimeZone tz = TimeZone.getDefault();
        try {
            // Twelve hours either side of UTC are a day apart, so both parities come up.
            for (String z : new String[]{"GMT-12", "GMT+12"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(z));
                int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                Notification n = fire(app, 0);
                assertEquals("Morning adhkar", "" + n.extras.getCharSequence(Notification.EXTRA_TITLE));
                // For example, day 100 gives MORNING[1] for slot 0, and being even it gives
                // EVENING[1] for slot 1, while day 101 gives DUAS[2].
                assertEquals(Adhkar.MORNING[day % 3][0], "" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
                n = fire(app, 1);
                String[][] pool = day % 2 == 0 ? Adhkar.EVENING : Adhkar.DUAS;
                assertEquals(day % 2 == 0 ? "Evening adhkar" : "Dua", "" + n.extras.getCharSequence(Notification.EXTRA_TITLE));
                assertEquals(pool[day % 3][0], "" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        } finally {
            TimeZone.setDefault(tz);
        }
    }
}
