/*
 * Prayer and adhkar alarms: a boot re-arms both through the manifest's PrayerReceiver; sync() sets
 * the coming days' prayers and reminders at the computed minutes, skips past ones and clears all
 * when every prayer is off; old adhan choices are remapped once; an adhkar slot wraps past
 * midnight. App code reads the real clock (Robolectric fakes System.currentTimeMillis only inside
 * the framework), so each test fixes a zone in which it is now midday: some of today's prayers
 * are then past and some ahead, and no day boundary is near.
 */
package com.tormenix.islam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PrayerAlarmsTest {
    TimeZone saved;
    Application app;

    @Before
    public void setUp() {
        saved = TimeZone.getDefault();
        long utcHour = System.currentTimeMillis() / 3600000 % 24;
        TimeZone.setDefault(new SimpleTimeZone((int) (12 - utcHour) * 3600000, "midday"));
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() { TimeZone.setDefault(saved); }

    static Calendar day(int d) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, d);
        return c;
    }

    /** Prayer.times for Casablanca (Loc's default place), day d of today's three. */
    static double[] times(int d) { return Prayer.times(33.5731, -7.5898, day(d)); }

    /** "slot remind@time" of each alarm with this action, sorted. */
    List<String> alarms(String action) {
        List<String> out = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (action.equals(i.getAction()))
                out.add(i.getIntExtra("slot", -1) + " " + i.getBooleanExtra("remind", false) + "@" + a.triggerAtTime);
        }
        Collections.sort(out);
        return out;
    }

    /** The prayer alarms due after now: each prayer on, at its minute rounded, and its reminder. */
    static List<String> expected(int remind, int off, long now) {
        List<String> out = new ArrayList<>();
        for (int d = 0; d < 3; d++)
            for (int s = 0; s < 5; s++) {
                if (s == off) continue;
                long when = day(d).getTimeInMillis() + Math.round(times(d)[PrayerNotify.IDX[s]] * 60) % 1440 * 60000;
                if (when > now + 20000) out.add(s + " false@" + when);
                if (remind > 0 && when - remind * 60000L > now + 20000) out.add(s + " true@" + (when - remind * 60000L));
            }
        Collections.sort(out);
        return out;
    }

    @Test
    public void bootRearmsPrayerAndAdhkarAlarms() {
        AdhkarNotify.setOn(app, true);
        long now = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestUtil.idle(0);
        assertEquals(expected(0, -1, now), alarms(PrayerNotify.ACTION_ALARM));
        List<String> adhkar = new ArrayList<>();
        for (int d = 0; d < 3; d++)
            for (int s = 0; s < 2; s++) {
                long at = AdhkarNotify.slotAt(day(d), times(d), s);
                if (at > now + 60000) adhkar.add(s + " false@" + at);
            }
        Collections.sort(adhkar);
        assertEquals(adhkar, alarms(AdhkarNotify.ACTION_ALARM));
    }

    @Test
    public void syncSetsComingPrayersWithRemindersSkipsPastOnesAndClearsWhenAllOff() {
        PrayerNotify.setRemind(app, 10);
        PrayerNotify.setOn(app, 2, false);
        long now = System.currentTimeMillis();
        PrayerNotify.sync(app);
        List<String> exp = expected(10, 2, now);
        // 3 days x 4 prayers x (prayer + reminder) = 24; at midday some of today's are past.
        assertTrue(exp.size() > 12 && exp.size() < 24);
        assertEquals(exp, alarms(PrayerNotify.ACTION_ALARM));

        PrayerNotify.setAll(app, false);
        PrayerNotify.sync(app);
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void oldAdhanChoicesAreRemappedOnce() {
        Data.prefs(app).edit().putInt("pn_adhan", 3).putInt("pn_adhan_fajr", 4).commit();
        assertEquals(6, PrayerNotify.adhan(app));
        assertEquals(PrayerNotify.CH_SILENT, PrayerNotify.chId(PrayerNotify.adhanFajr(app)));
        assertTrue(PrayerNotify.fajrCustom(app));
        PrayerNotify.setAdhan(app, 3);
        assertEquals(3, PrayerNotify.adhan(app));

        // Old 2 becomes 0; no Fajr choice of its own: Fajr follows the general adhan.
        Data.prefs(app).edit().clear().putInt("pn_adhan", 2).commit();
        assertEquals(0, PrayerNotify.adhan(app));
        assertFalse(PrayerNotify.fajrCustom(app));
        PrayerNotify.setAdhan(app, 5);
        assertEquals(5, PrayerNotify.adhanFajr(app));
    }

    @Test
    public void adhkarSlotIsTwentyFiveMinutesAfterItsPrayerAndWrapsIntoTheSameDate() {
        Calendar d = new GregorianCalendar(2024, Calendar.NOVEMBER, 3);
        long midnight = d.getTimeInMillis();
        double[] t = {5.5, 7, 12, 23.8, 18, 19};
        assertEquals(midnight + (5 * 60 + 55) * 60000L, AdhkarNotify.slotAt(d, t, 0));
        // 23:48 + 25 min gives 00:13 of the same date.
        assertEquals(midnight + 13 * 60000L, AdhkarNotify.slotAt(d, t, 1));
        t[0] = -1;
        assertEquals(-1, AdhkarNotify.slotAt(d, t, 0));
    }
}
