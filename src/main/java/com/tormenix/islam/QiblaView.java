/*
 * Draws a compass dial that turns with the device heading and points a needle at the qibla
 * bearing. setAngles smooths the heading, stores the bearing and asks for a redraw, and paintDial
 * then draws ticks, cardinal letters and needle, placing every bearing through Qibla.screen with
 * the current azimuth. One Paint and one Path are reused on every frame, so each drawing step
 * first sets the style, colour and width it needs. When accuracy is low the needle is drawn partly
 * transparent.
 */
package com.tormenix.islam;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

/** Compass dial showing the qibla direction. */
public class QiblaView extends View {
    final Ui theme;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Path path = new Path();
    float azimuth = 0f, qibla = 0f;
    boolean lowAccuracy = false;
    public QiblaView(Context c, Ui t) { super(c); theme = t; }
    /**
     * The second argument is the qibla bearing, stored as given after norm. If Qibla.delta returns
     * 40, azimuth moves by 10, so calling this repeatedly makes the heading converge on the sensor
     * value.
     */
    public void setAngles(float newAzimuth, float bearing) {
        // Smooth the heading: move a quarter of the way towards the new azimuth
        float diff = (float) Qibla.delta(azimuth, newAzimuth);
        azimuth = (float) Qibla.norm(azimuth + diff * 0.25f);
        qibla = (float) Qibla.norm(bearing);
        invalidate();
    }
    /**
     * Redraws only when the flag actually changes.
     */
    public void setLowAccuracy(boolean v) { if (lowAccuracy != v) { lowAccuracy = v; invalidate(); } }
    @Override protected void onMeasure(int wSpec, int hSpec) {
        // The height defaults to 280dp and shrinks to the width on narrow layouts. For example, a
        // width of 200px with dp(280)=560 gives 200x200.
        int width = MeasureSpec.getSize(wSpec), height = theme.dp(280);
        if (width > 0 && width < height) height = width;
        // A zero width spec size takes the height, so the view is never zero wide.
        if (width <= 0) width = height;
        setMeasuredDimension(width, height);
    }
    /**
     * Any exception while painting is swallowed, so a failed frame leaves the dial part-drawn
     * instead of crashing.
     */
    @Override protected void onDraw(Canvas c) { try { paintDial(c); } catch (Throwable ignored) {} }

    void paintDial(Canvas c) {
        int width = getWidth(), height = getHeight();
        float cx = width / 2f, cy = height / 2f;
        // Leaves a 10dp margin inside the smaller side.
        float radius = Math.min(width, height) / 2f - theme.dp(10);
        paint.setStyle(Paint.Style.FILL); paint.setColor(theme.CARD2);
        c.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(theme.dp(1)); paint.setColor(theme.LINE);
        c.drawCircle(cx, cy, radius, paint);
        // Draws a tick every 5 degrees and a longer, thicker one every 30.
        for (int a = 0; a < 360; a += 5) {
            double ang = Math.toRadians(Qibla.screen(a, azimuth));
            // With sin for x and -cos for y, 0 degrees points up and angles grow clockwise, since
            // screen y grows downward.
            float vx = (float) Math.sin(ang), vy = (float) -Math.cos(ang);
            boolean major = a % 30 == 0;
            float r1 = radius - theme.dp(major ? 14 : 8);
            paint.setColor(major ? theme.SUB : theme.LINE);
            paint.setStrokeWidth(theme.dp(major ? 2 : 1));
            c.drawLine(cx + vx * r1, cy + vy * r1, cx + vx * (radius - theme.dp(2)),
                    cy + vy * (radius - theme.dp(2)), paint);
        }
        String[] names = {"N", "E", "S", "W"};
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(theme.dp(15));
        for (int i = 0; i < 4; i++) {
            double ang = Math.toRadians(Qibla.screen(i * 90, azimuth));
            float tr = radius - theme.dp(30);
            paint.setColor(i == 0 ? theme.ACC : theme.SUB);
            // The extra 5dp moves the baseline down, so each letter sits roughly centred on its
            // point.
            c.drawText(names[i], cx + (float) Math.sin(ang) * tr,
                    cy - (float) Math.cos(ang) * tr + theme.dp(5), paint);
        }
        double q = Math.toRadians(Qibla.screen(qibla, azimuth));
        float qx = (float) Math.sin(q), qy = (float) -Math.cos(q), ln = radius - theme.dp(58);
        // setColor resets the alpha, so the needle alpha is applied after each colour change
        int needleAlpha = lowAccuracy ? 110 : 255;
        paint.setColor(theme.LINE); paint.setAlpha(needleAlpha);
        paint.setStrokeWidth(theme.dp(6)); paint.setStrokeCap(Paint.Cap.ROUND);
        // The tail runs backwards to 55% of the needle length, and the shaft runs forwards to 82%.
        c.drawLine(cx, cy, cx - qx * ln * 0.55f, cy - qy * ln * 0.55f, paint);
        paint.setColor(theme.ACC); paint.setAlpha(needleAlpha);
        c.drawLine(cx, cy, cx + qx * ln * 0.82f, cy + qy * ln * 0.82f, paint);
        path.reset(); path.moveTo(cx + qx * ln, cy + qy * ln);
        // (-qy, qx) is perpendicular to the needle, so the arrowhead base sits at 72% of the
        // length and spreads 11dp to each side.
        path.lineTo(cx + qx * ln * 0.72f - theme.dp(11) * qy, cy + qy * ln * 0.72f + theme.dp(11) * qx);
        path.lineTo(cx + qx * ln * 0.72f + theme.dp(11) * qy, cy + qy * ln * 0.72f - theme.dp(11) * qx);
        path.close(); paint.setStyle(Paint.Style.FILL); paint.setColor(theme.ACC); paint.setAlpha(needleAlpha); c.drawPath(path, paint);
        paint.setColor(theme.GOLD); paint.setAlpha(needleAlpha);
        c.drawCircle(cx + qx * (ln + theme.dp(9)), cy + qy * (ln + theme.dp(9)), theme.dp(5), paint);
        // A fixed marker at the top shows the device heading and is always fully opaque.
        paint.setAlpha(255); path.reset(); path.moveTo(cx, cy - radius + theme.dp(2));
        path.lineTo(cx - theme.dp(7), cy - radius + theme.dp(14));
        path.lineTo(cx + theme.dp(7), cy - radius + theme.dp(14)); path.close();
        paint.setColor(theme.TXT); c.drawPath(path, paint);
        // The hub is drawn last so it covers the ends of the needle.
        paint.setStyle(Paint.Style.FILL); paint.setColor(theme.BG);
        c.drawCircle(cx, cy, theme.dp(7), paint);
        paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(theme.dp(2)); paint.setColor(theme.ACC);
        c.drawCircle(cx, cy, theme.dp(7), paint);
    }
}
