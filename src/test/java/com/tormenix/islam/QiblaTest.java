/*
 * Qibla screen: bearing and distance from the place, a dial that turns with compass readings
 * towards the device heading and holds the qibla bearing, and the no-compass and low-accuracy
 * messages.
 */
package com.tormenix.islam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The tests register fake sensors on the application's sensor service and only then build the
 * activity, so add() always comes before open(). event() wraps three axis values in a SensorEvent
 * for one sensor, and open() runs QiblaActivity through its full setup. Each check reads the
 * activity's fields directly: dial.azimuth, dial.qibla, dial.lowAccuracy, accLine and the
 * SensorManager in sm.
 */
@RunWith(RobolectricTestRunner.class)
public class QiblaTest {
    /**
     * Creates a new shadow sensor of the given type and adds it to the application's
     * SensorManager. It stays there for the rest of the test, so a later open() sees it too.
     */
    static Sensor add(int type) {
        Sensor s = ShadowSensor.newInstance(type);
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(s);
        return s;
    }

    /**
     * Builds an event for sensor s that carries x, y and z, with a fixed timestamp of 1.
     */
    static SensorEvent event(Sensor s, float x, float y, float z) {
        return SensorEventBuilder.newBuilder().setSensor(s).setValues(new float[]{x, y, z}).setTimestamp(1).build();
    }

    static QiblaActivity open() { return Robolectric.buildActivity(QiblaActivity.class).setup().get(); }

    @Test
    public void dialTurnsWithTheCompassAndHoldsTheQiblaBearing() {
        Sensor acc = add(Sensor.TYPE_ACCELEROMETER), mag = add(Sensor.TYPE_MAGNETIC_FIELD);
        QiblaActivity a = open();
        View r = TestUtil.root(a);
        // Casablanca, the default place: 93.7° and 4,824 km (see PrayerMathTest).
        assertTrue(TestUtil.shows(r, "94°"));
        assertTrue(TestUtil.shows(r, "Distance to Makkah: 4,824 km"));
        // The accuracy line stays hidden until a low accuracy is reported.
        assertFalse(a.accLine.isShown());
        ShadowSensorManager sm = shadowOf(a.sm);
        assertTrue(sm.hasListener(a, acc) && sm.hasListener(a, mag));
        // Lying flat with its top to the east: gravity on +z, magnetic north on -x.
        sm.sendSensorEventToListeners(event(acc, 0, 0, 9.81f));
        assertEquals(0, a.dial.azimuth, 0.01);
        sm.sendSensorEventToListeners(event(mag, -30, 0, -40));
        // The field reading points to a heading of 90, and one reading covers a quarter of the
        // gap: 0 + 0.25 × 90 = 22.5.
        assertEquals(22.5, a.dial.azimuth, 0.1);   // a quarter of the way to 90
        assertEquals(93.68, a.dial.qibla, 0.05);
        // After 31 equal readings the remaining gap is 90 × 0.75^31, about 0.01°, which is inside
        // the 0.1 tolerance.
        for (int i = 0; i < 30; i++) sm.sendSensorEventToListeners(event(mag, -30, 0, -40));
        assertEquals(90, a.dial.azimuth, 0.1);
        assertEquals(93.68, a.dial.qibla, 0.05);
    }

    @Test
    public void saysWhenThereIsNoCompassOrItsAccuracyIsLow() {
        // With only an accelerometer there is no compass.
        add(Sensor.TYPE_ACCELEROMETER);
        QiblaActivity a = open();
        assertTrue(TestUtil.shows(TestUtil.root(a), Tr.t(a, "qiblaNoCompass")));
        assertEquals(View.GONE, a.dial.getVisibility());
        // With no compass, the activity registers no sensor listener at all.
        assertFalse(shadowOf(a.sm).hasListener(a));

        Sensor mag = add(Sensor.TYPE_MAGNETIC_FIELD);
        // A second activity is built after the field sensor is added, so this one does have a
        // compass.
        QiblaActivity b = open();
        // The accuracy callback is called directly on the activity, not sent through the sensor
        // manager.
        b.onAccuracyChanged(mag, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        assertTrue(TestUtil.shows(TestUtil.root(b), Tr.t(b, "qiblaLow")));
        assertTrue(b.dial.lowAccuracy);
        b.onAccuracyChanged(mag, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        assertFalse(b.accLine.isShown());
        assertFalse(b.dial.lowAccuracy);
    }
}
