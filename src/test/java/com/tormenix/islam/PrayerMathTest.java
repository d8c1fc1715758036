/*
 * The maths under the prayer and qibla screens: the six times for a known day and place against
 * an independent solar reference, the HH:MM rounding and wrap, the qibla bearing and distance for
 * known cities, and the accent- and case-blind city search.
 */
package com.tormenix.islam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PrayerMathTest {
    @Test
    public void timesForCasablancaMatchTheSunToTheMinute() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        try {
            double[] t = Prayer.times(33.5731, -7.5898, new GregorianCalendar(2024, Calendar.NOVEMBER, 3));
            // Reference: NOAA solar calculator formulas (Meeus) for 2024-11-03 at 33.5731 N
            // 7.5898 W, UTC, in minutes: sun 19° below the horizon 05:22.0, sunrise 06:51.3, solar
            // noon 12:13.9 (the equation of time is near its yearly maximum, +16.4 min), shadow
            // equal to height plus noon shadow 15:13.8, sunset 17:36.0, 17° below 18:55.7. Dhuhr
            // and Maghrib are noon and sunset plus 5 minutes.
            double[] ref = {322.0, 411.3, 738.9, 913.8, 1061.0, 1135.7};
            for (int i = 0; i < 6; i++) assertEquals("time " + i, ref[i], t[i] * 60, 1.0);
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void hmRoundsToTheMinuteAndWrapsTheDay() {
        assertEquals("06:01", Prayer.hm(6 + 0.6 / 60));
        assertEquals("06:00", Prayer.hm(6 + 0.4 / 60));
        assertEquals("12:30", Prayer.hm(12.508));
        assertEquals("00:00", Prayer.hm(23.999));
        assertEquals("23:30", Prayer.hm(-0.5));
        assertEquals("01:30", Prayer.hm(25.5));
    }

    @Test
    public void qiblaBearingAndDistanceForKnownCities() {
        // Great circle on a 6371 km sphere, computed apart with 3-D unit vectors.
        assertEquals(93.68, Qibla.bearing(33.5731, -7.5898), 0.05);      // Casablanca
        assertEquals(4823.6, Qibla.distanceKm(33.5731, -7.5898), 1);
        assertEquals(295.15, Qibla.bearing(-6.2088, 106.8456), 0.05);    // Jakarta, west of north
        assertEquals(7920.1, Qibla.distanceKm(-6.2088, 106.8456), 1);
    }

    @Test
    public void citySearchIgnoresCaseAccentsAndPunctuation() {
        assertEquals("fes", Cities.norm("Fès"));
        assertEquals("tantan mdiq", Cities.norm("Tan-Tan M’diq"));
        assertEquals("الدار البيضاء", Cities.norm("الدار البيضاء"));
        assertTrue(Cities.matches(3, " FES "));
        assertTrue(Cities.matches(8, "kenit"));
        assertTrue(Cities.matches(37, "M'DIQ"));
        assertTrue(Cities.matches(0, "البيضاء"));
        assertFalse(Cities.matches(0, "rabat"));
        assertTrue(Cities.matches(0, " ") && Cities.matches(0, null));
    }
}
