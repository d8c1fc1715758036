/*
 * The Prayer tab as a user reaches it: today's times for the place, the next prayer, the place
 * (city search, device fix, denied permission, alarms following a move), the prayer and adhkar
 * notification settings with the alarms and notifications they lead to, and the qibla button.
 */
package com.tormenix.islam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrayerActivityTest {
    static final String LOC = android.Manifest.permission.ACCESS_FINE_LOCATION;
    Application app;
    PrayerActivity a;

    /**
     * The notification permission is granted up front so alarms that fire can post notifications.
     */
    @Before
    public void open() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        MainActivity m = TestUtil.main();
        TestUtil.tap(TestUtil.root(m), "Prayer");
        a = TestUtil.next(m, PrayerActivity.class);
    }

    View root() { return TestUtil.root(a); }

    /**
     * TestUtil.all may return views whose text only contains s, so the exact label is chosen;
     * fail(s) names the label that was missing.
     */
    void tapExact(String s) {
        for (TextView v : TestUtil.all(root(), s))
            if (v.getText().toString().equals(s)) { v.performClick(); TestUtil.idle(0); return; }
        fail(s);
    }

    /**
     * Depth-first search that returns the first EditText found, or null if there is none.
     */
    static EditText edit(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    static int dialogRows() {
        return TestUtil.listIn(TestUtil.dialog().getWindow().getDecorView()).getAdapter().getCount();
    }

    List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    static Intent in(ScheduledAlarm s) { return shadowOf(s.operation).getSavedIntent(); }

    /** The prayer alarm of day 1 (always ahead) for slot, reminder or not. */
    ScheduledAlarm alarm(int slot, boolean remind) {
        for (ScheduledAlarm s : alarms())
            if (shadowOf(s.operation).getRequestCode() == 32 + slot + (remind ? 16 : 0)) return s;
        return null;
    }

    /**
     * Tomorrow's time i, in hours, is rounded to whole minutes: 12.5 h gives 750 min, so
     * 12:30:00.000 local time.
     */
    static long minuteOf(double[] ll, int i) {
        Calendar d = Calendar.getInstance();
        d.add(Calendar.DAY_OF_MONTH, 1);
        int min = (int) Math.round(Prayer.times(ll[0], ll[1], d)[i] * 60);
        d.set(Calendar.HOUR_OF_DAY, min / 60); d.set(Calendar.MINUTE, min % 60);
        d.set(Calendar.SECOND, 0); d.set(Calendar.MILLISECOND, 0);
        return d.getTimeInMillis();
    }

    @Test
    public void showsTodaysTimesForTheChosenCityTheNextPrayerAndTheQibla() throws Exception {
        TestUtil.tap(root(), "Choose a city");
        edit(TestUtil.dialog().getWindow().getDecorView()).setText("paris");
        TestUtil.pickInDialog(0);
        assertTrue(TestUtil.shows(root(), "Paris"));
        Calendar now = Calendar.getInstance();
        // These are the coordinates the Paris entry is expected to carry.
        double[] t = Prayer.times(48.8566, 2.3522, now);
        String[] key = {"Fajr", "Sunrise", "Dhuhr", "Asr", "Maghrib", "Isha"};
        for (int i = 0; i < 6; i++) assertTrue(TestUtil.shows(root(), key[i] + "   " + Prayer.hm(t[i])));
        // The loop runs from Isha down to Fajr, skipping Sunrise, so the earliest later prayer
        // wins; at 14:00 with Asr at 16:00 next ends at 3, and past Isha it stays 0.
        double cur = now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60.0;
        int next = 0;
        for (int i = 5; i >= 0; i--) if (i != 1 && t[i] > cur) next = i;
        assertTrue(TestUtil.shows(root(), "Next prayer: " + key[next]));
        String count = a.countLine.getText().toString();
        assertTrue(count.startsWith("in "));
        // The real sleep moves the wall clock past a second, and the idle runs the scheduled
        // refresh, so the countdown text must change.
        Thread.sleep(1100);
        TestUtil.idle(1000);
        assertNotEquals(count, a.countLine.getText().toString());

        TestUtil.tap(root(), "Qibla");
        QiblaActivity q = TestUtil.next(a, QiblaActivity.class);
        // The qibla screen shows the bearing from the same Paris coordinates, formatted by
        // Qibla.deg.
        assertEquals(Qibla.deg(Qibla.bearing(48.8566, 2.3522)) + "°", q.degLine.getText().toString());
    }

    @Test
    public void placeFromSearchFromTheDeviceAndAlarmsFollowingAMove() {
        TestUtil.tap(root(), "Choose a city");
        EditText q = edit(TestUtil.dialog().getWindow().getDecorView());
        // The unfiltered list shows all Cities.N rows; an uppercase query without the accent still
        // finds one city, and "xyz" finds none.
        assertEquals(Cities.N, dialogRows());
        q.setText("KENIT");
        assertEquals(1, dialogRows());
        q.setText("xyz");
        assertEquals(0, dialogRows());
        q.setText("KENIT");
        TestUtil.pickInDialog(0);
        assertTrue(TestUtil.shows(root(), "Kénitra"));

        // Once permission is granted, the tap waits for a location, and the simulated one is
        // matched to the nearest named place.
        shadowOf(app).grantPermissions(LOC);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        TestUtil.tap(root(), "Use my location");
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(48.80); l.setLongitude(2.30);
        shadowOf(lm).simulateLocation(l);
        TestUtil.idle(0);
        assertTrue(TestUtil.shows(root(), "My location (automatic) — باريس  ·  Paris"));
        assertEquals(48.80, Loc.coords(a)[0], 1e-4);
        // The Fajr alarm for tomorrow is set from the new coordinates.
        assertEquals(minuteOf(Loc.coords(a), 0), alarm(0, false).triggerAtTime);

        // The copy holds the alarms from before the refresh so they can be compared with those
        // after it.
        List<ScheduledAlarm> before = new ArrayList<>(alarms());
        l.setLatitude(48.82);                                   // about 2 km: alarms stay
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        TestUtil.tap(root(), "Refresh location");
        assertEquals(48.82, Loc.coords(a)[0], 1e-4);
        assertEquals(before, alarms());
        l.setLatitude(43.30); l.setLongitude(5.37);             // Marseille: alarms re-armed
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        TestUtil.tap(root(), "Refresh location");
        assertTrue(TestUtil.shows(root(), "Marseille"));
        // The Fajr trigger is computed again from the Marseille coordinates.
        assertEquals(minuteOf(Loc.coords(a), 0), alarm(0, false).triggerAtTime);
    }

    @Test
    public void deniedLocationLeavesTheFirstCityAndAsksToPickOne() {
        // With both location permissions denied, the coordinates stay at the first city's.
        shadowOf(app).denyPermissions(LOC, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(Cities.lat(0), Loc.coords(a)[0], 0);
        TestUtil.tap(root(), "No location yet. Tap to refresh.");
        assertEquals(LOC, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        TestUtil.tap(root(), "Location not allowed");
        assertEquals(LOC, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 5 with result -1 (denied) turns the line into the refusal prompt.
        a.onRequestPermissionsResult(5, new String[]{LOC}, new int[]{-1});
        TestUtil.tap(root(), "Location refused. Pick a city");
        // Picking row 1 sets that city, and the refusal text goes away.
        TestUtil.pickInDialog(1);
        assertTrue(TestUtil.shows(root(), Cities.label(1)));
        assertFalse(TestUtil.shows(root(), "Location refused"));
    }

    @Test
    public void prayerNotificationSettingsSetTheAlarmsAndTheNotification() {
        // Slots skip Sunrise: Dhuhr is slot 1, and slot 2's alarm carries the Asr text; turning
        // Dhuhr off removes only its alarms.
        tapExact("Dhuhr");
        assertFalse(PrayerNotify.on(a, 1));
        for (ScheduledAlarm s : alarms()) assertNotEquals(1, in(s).getIntExtra("slot", -1));
        assertNotNull(alarm(2, false));

        // Row 2 picks adhan 2, so the fired slot 2 alarm posts notification 2002 on channel
        // adhan_2, and Test posts 2099 on the same channel.
        TestUtil.tap(root(), PrayerNotify.adhanLabel(a, 0));
        TestUtil.pickInDialog(2);
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm(2, false));
        TestUtil.idle(0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(2002);
        assertEquals("adhan_2", n.getChannelId());
        assertEquals("It is time for Asr prayer", shadowOf(n).getContentText());
        TestUtil.tap(root(), "Test");
        assertEquals("adhan_2", shadowOf(nm).getNotification(2099).getChannelId());

        TestUtil.tap(root(), "Same as the chosen adhan");
        // Row 0 of the Fajr picker is "same as", so row 1+5 is adhan 5; picking row 0 again makes
        // Fajr follow the chosen adhan 2.
        TestUtil.pickInDialog(1 + 5);
        assertEquals(5, PrayerNotify.adhanFajr(a));
        TestUtil.tap(root(), PrayerNotify.adhanLabel(a, 5));
        TestUtil.pickInDialog(0);
        assertFalse(PrayerNotify.fajrCustom(a));
        assertEquals(2, PrayerNotify.adhanFajr(a));

        TestUtil.tap(root(), "Off");
        // Row 2 is a 10-minute reminder, so the reminder alarm fires 600000 ms before the prayer
        // alarm.
        TestUtil.pickInDialog(2);
        assertEquals(10, PrayerNotify.remind(a));
        assertEquals(alarm(3, false).triggerAtTime - 600000, alarm(3, true).triggerAtTime);

        // "All" turns every prayer off, and no prayer alarm is left.
        tapExact("All");
        assertFalse(PrayerNotify.anyOn(a));
        for (ScheduledAlarm s : alarms()) assertNotEquals(PrayerNotify.ACTION_ALARM, in(s).getAction());
    }

    @Test
    public void adhkarSwitchSetsItsAlarmsAndShowsTheNextOne() {
        // The last "Off" on screen is the adhkar switch, after the reminder's "Off".
        List<TextView> off = TestUtil.all(root(), "Off");
        off.get(off.size() - 1).performClick();
        TestUtil.idle(0);
        assertTrue(AdhkarNotify.on(a));
        int n = 0;
        for (ScheduledAlarm s : alarms()) if (AdhkarNotify.ACTION_ALARM.equals(in(s).getAction())) n++;
        // At least four adhkar alarms are scheduled once the switch is on.
        assertTrue(n >= 4);
        assertTrue(TestUtil.shows(root(), "Next notification " + AdhkarNotify.nextLabel(a)));

        // With every prayer off, the adhkar alarms still follow each change of place.
        tapExact("All");
        // The city name is the assertion message; the alarm with request code 704 must match slot
        // 0 of tomorrow's times, and returning to jakarta checks that the alarm is set again.
        for (String city : new String[] {"jakarta", "casablanca", "jakarta"}) {
            TestUtil.tap(root(), "Choose a city");
            edit(TestUtil.dialog().getWindow().getDecorView()).setText(city);
            TestUtil.pickInDialog(0);
            Calendar d = AdhkarNotify.midnight();
            d.add(Calendar.DAY_OF_MONTH, 1);
            double[] ll = Loc.coords(a);
            long at = 0;
            for (ScheduledAlarm s : alarms()) if (shadowOf(s.operation).getRequestCode() == 704) at = s.triggerAtTime;
            assertEquals(city, AdhkarNotify.slotAt(d, Prayer.times(ll[0], ll[1], d), 0), at);
        }
    }
}
