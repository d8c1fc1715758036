/*
 * Shows the qibla bearing and distance from the stored location, and turns a dial as the device
 * heading changes. onCreate computes the fixed bearing once and picks sensors. onResume registers
 * the rotation-vector sensor, or the accelerometer when that is absent, together with the
 * magnetometer. onPause unregisters them. onSensorChanged builds a rotation matrix from whichever
 * source is present, remaps it for the screen rotation and passes the resulting heading and the
 * qibla bearing to the dial. Accuracy callbacks toggle a low-accuracy warning.
 */
package com.tormenix.islam;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

/** Compass pointing to the Kaaba from the stored coordinates. */
public class QiblaActivity extends Activity implements SensorEventListener {
    TextView degLine, distLine, accLine, placeLine; QiblaView dial; Ui ui; SensorManager sm;
    Sensor rot, accelerometer, magnetometer;
    /**
     * rMat is the 3x3 device rotation matrix, rFixed is the same matrix remapped for screen
     * rotation, and orient receives azimuth, pitch and roll in radians.
     */
    final float[] rMat = new float[9], rFixed = new float[9], orient = new float[3];
    final float[] accVals = new float[3], magVals = new float[3];
    /**
     * The fallback path needs both an accelerometer and a magnetometer reading before it can build
     * a matrix.
     */
    boolean haveAcc = false, haveMag = false;
    double qiblaDeg = 0;
    int accuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;

    int dpToPx(int dp) { return ui.dp(dp); }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Data.tvScale(base));
    }

    @Override
    protected void onCreate(Bundle s) {
        super.onCreate(s);
        Data.init(this);
        ui = new Ui(this);
        getWindow().setStatusBarColor(ui.BG);
        getWindow().setNavigationBarColor(ui.BG);
        if (!ui.dark) {
            int flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (Build.VERSION.SDK_INT >= 26) flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }

        double[] ll = Loc.coords(this);
        // Computed once from the stored coordinates; it does not change while the screen is open.
        qiblaDeg = Qibla.bearing(ll[0], ll[1]);

        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutDirection(Tr.dir(this));
        root.setBackgroundColor(ui.BG); root.setPadding(dpToPx(14), dpToPx(6), dpToPx(14), dpToPx(16));

        // Title row
        LinearLayout head = new LinearLayout(this); head.setGravity(Gravity.CENTER_VERTICAL);
        // The title row stays left-to-right even when the root uses a right-to-left direction.
        head.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        head.addView(ui.bold(Tr.t(this, "qibla"), 20, ui.TXT), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(head);
        placeLine = ui.text(Loc.label(this), 11, ui.SUB); placeLine.setPadding(dpToPx(2), dpToPx(6), dpToPx(2), 0);
        root.addView(placeLine);

        // Dial card
        LinearLayout card = new LinearLayout(this); card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER); card.setPadding(dpToPx(12), dpToPx(14), dpToPx(12), dpToPx(14));
        card.setBackground(ui.rr(ui.CARD, 22, 1, ui.LINE));
        LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); cp.topMargin = dpToPx(10);
        root.addView(card, cp);

        TextView lab = ui.cap(Tr.t(this, "qiblaFromNorth"), 10, ui.SUB); lab.setGravity(Gravity.CENTER);
        degLine = ui.bold("", 30, ui.ACC); degLine.setGravity(Gravity.CENTER); degLine.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        distLine = ui.text("", 12, ui.SUB); distLine.setGravity(Gravity.CENTER); distLine.setPadding(0, dpToPx(4), 0, dpToPx(2));
        card.addView(lab); card.addView(degLine); card.addView(distLine);

        dial = new QiblaView(this, ui);
        LinearLayout.LayoutParams dp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(280));
        dp.topMargin = dpToPx(10);
        card.addView(dial, dp);

        TextView hint = ui.text(Tr.t(this, "qiblaHint"), 11, ui.SUB);
        hint.setGravity(Gravity.CENTER); hint.setPadding(dpToPx(6), dpToPx(12), dpToPx(6), 0);
        hint.setTextDirection(Tr.rtl(this)?View.TEXT_DIRECTION_RTL:View.TEXT_DIRECTION_LTR);
        card.addView(hint);

        accLine = ui.text("", 11, ui.GOLD); accLine.setPadding(dpToPx(6), dpToPx(10), dpToPx(6), 0); accLine.setGravity(Gravity.CENTER);
        accLine.setTextDirection(Tr.rtl(this)?View.TEXT_DIRECTION_RTL:View.TEXT_DIRECTION_LTR);
        root.addView(accLine);

        ScrollView scroll = new ScrollView(this); scroll.setBackgroundColor(ui.BG);
        scroll.setFillViewport(true); scroll.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(Nav.attach(this, scroll, Nav.PRAYER));
        sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Each sensor stays null when no SensorManager is available.
        rot = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        accelerometer = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Locale.US keeps Western digits; the bearing is rounded to whole degrees.
        degLine.setText(String.format(Locale.US, "%d°", Qibla.deg(qiblaDeg)));
        // "%,.0f" gives whole kilometres with grouping, e.g. 4,512.
        distLine.setText(String.format(Tr.t(this, "qiblaDist"), String.format(Locale.US, "%,.0f", Qibla.distanceKm(ll[0], ll[1]))));
        // onResume registers nothing without a magnetometer, even when a rotation-vector sensor
        // exists, so the dial would never move.
        if (magnetometer == null) {
            // Without a magnetometer there is no absolute heading — hide the dial
            // and say so.
            accLine.setText(Tr.t(this, "qiblaNoCompass"));
            accLine.setVisibility(View.VISIBLE);
            dial.setVisibility(View.GONE);
        } else {
            accLine.setVisibility(View.GONE);
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // With a rotation vector present, magnetometer events only store values and return, yet
        // the magnetometer still drives the accuracy warning.
        if (sm != null && magnetometer != null) {
            if (rot != null) sm.registerListener(this, rot, SensorManager.SENSOR_DELAY_UI);
            else if (accelerometer != null) sm.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            sm.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
        }
    }
    /**
     * Unregisters every sensor this listener was given, so no readings arrive while the screen is
     * in the background.
     */
    @Override protected void onPause() { super.onPause(); if (sm != null) sm.unregisterListener(this); }

    @Override public void onAccuracyChanged(Sensor sensor, int acc) {
        if (sensor == null) return;
        int type = sensor.getType();
        // Accelerometer accuracy is ignored; only the heading sources affect the warning.
        if (type == Sensor.TYPE_MAGNETIC_FIELD || type == Sensor.TYPE_ROTATION_VECTOR) {
            accuracy = acc;
            // Below MEDIUM means LOW or UNRELIABLE, which shows the warning and marks the dial.
            boolean low = acc < SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM;
            if (dial != null) dial.setLowAccuracy(low);
            // Requiring the magnetometer keeps this from overwriting the no-compass message set in
            // onCreate.
            if (accLine != null && magnetometer != null) {
                accLine.setText(low ? Tr.t(this, "qiblaLow") : "");
                accLine.setVisibility(low ? View.VISIBLE : View.GONE);
            }
        }
    }
    @Override public void onSensorChanged(SensorEvent e) {
        if (e == null || e.sensor == null) return;
        int type = e.sensor.getType();
        if (type == Sensor.TYPE_ROTATION_VECTOR) { SensorManager.getRotationMatrixFromVector(rMat, e.values); }
        else if (type == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(e.values, 0, accVals, 0, 3); haveAcc = true;
            // The fused matrix is built only when no rotation vector exists and a magnetometer
            // reading has arrived.
            if (rot != null || !haveMag) return;
            // getRotationMatrix returns false, for example in free fall, and that event is
            // dropped.
            if (!SensorManager.getRotationMatrix(rMat, null, accVals, magVals)) return;
        }
        else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(e.values, 0, magVals, 0, 3); haveMag = true;
            if (rot != null || !haveAcc) return;
            if (!SensorManager.getRotationMatrix(rMat, null, accVals, magVals)) return;
        }
        else return;
        int ro;
        try { ro = getWindowManager().getDefaultDisplay().getRotation(); } catch (Exception ex) { ro = Surface.ROTATION_0; }
        // Remap the axes so the heading follows the current screen rotation.
        int ax = SensorManager.AXIS_X, ay = SensorManager.AXIS_Y;
        // E.g. at ROTATION_90, device Y becomes the new X and minus X the new Y.
        if (ro == Surface.ROTATION_90) { ax = SensorManager.AXIS_Y; ay = SensorManager.AXIS_MINUS_X; }
        else if (ro == Surface.ROTATION_180) { ax = SensorManager.AXIS_MINUS_X; ay = SensorManager.AXIS_MINUS_Y; }
        else if (ro == Surface.ROTATION_270) { ax = SensorManager.AXIS_MINUS_Y; ay = SensorManager.AXIS_X; }
        if (!SensorManager.remapCoordinateSystem(rMat, ax, ay, rFixed)) return;
        SensorManager.getOrientation(rFixed, orient);
        // orient[0] is the azimuth in -π..π radians; e.g. -90 degrees becomes 270.
        float north = (float) Qibla.norm(Math.toDegrees(orient[0]));  // device heading in degrees
        // The dial gets both absolute angles and turns them into its own frame.
        if (dial != null) dial.setAngles(north, (float) qiblaDeg);
    }
}
