/*
 * The app starts as the launcher starts it and lists the 114 surahs with the names and ayah counts
 * of the generated surahs.txt; at start it asks for notifications and, once, for exact alarms.
 */
package com.tormenix.islam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void listsAllSurahsWithTheirAyahCounts() {
        MainActivity a = TestUtil.main();
        ListView list = a.listView;
        // The adapter holds one row per surah, 114 in all, whether or not each row is on screen.
        assertEquals(114, list.getAdapter().getCount());
        assertTrue(TestUtil.shows(TestUtil.root(a), "Al-Fatihah (الفاتحة)"));
        // Row index 1 is surah 2. It is built through the adapter, so its name and its count of
        // 286 come from the same data as the list.
        android.view.View row2 = list.getAdapter().getView(1, null, list);
        assertTrue(TestUtil.shows(row2, "Al-Baqarah (البقرة)"));
        assertTrue(TestUtil.shows(row2, "286 verses"));
        // Data.AR and Data.AY are indexed by surah number from 1, so index 114 is the last surah.
        assertEquals("الناس", Data.AR[114]);
        assertEquals(6, Data.AY[114]);
    }

    @Test
    public void asksForNotificationsAndOnceForExactAlarms() {
        // Exact alarms are reported as not allowed, which is what makes MainActivity show its
        // exact-alarm dialog.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        MainActivity a = TestUtil.main();
        assertEquals("android.permission.POST_NOTIFICATIONS",
                Shadows.shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // The permission request is itself a started activity and is taken off first, so the next
        // call returns the settings intent.
        Shadows.shadowOf(a).getNextStartedActivity(); // the permission request
        AlertDialog d = TestUtil.dialog();
        assertEquals("Exact alarms", Shadows.shadowOf(d).getTitle().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestUtil.idle(0);
        Intent in = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", in.getAction());
        assertEquals("package:com.tormenix.islam", in.getDataString());
        // A second start after the dialog was answered must show no dialog at all.
        ShadowAlertDialog.reset();
        TestUtil.main();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
