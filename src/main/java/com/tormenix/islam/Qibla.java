/*
 * Pure angle and distance maths on a sphere, used by QiblaActivity to turn stored coordinates into
 * a qibla bearing and distance and to normalise compass angles. It holds no state.
 */
package com.tormenix.islam;

/** Compass / qibla-direction math — differs from prayer times, so a separate unit. */
public class Qibla {
    /**
     * Fixed target coordinates in decimal degrees, used by bearing() and distanceKm().
     */
    public static final double KAABA_LAT = 21.42250, KAABA_LON = 39.82620;

    /** Initial great-circle bearing to the Kaaba, degrees clockwise from true north 0..360. */
    public static double bearing(double lat, double lon) {
        double phi1 = Math.toRadians(lat), phi2 = Math.toRadians(KAABA_LAT);
        double dl = Math.toRadians(KAABA_LON - lon);
        double y = Math.sin(dl) * Math.cos(phi2);
        // This is the standard initial-bearing formula; atan2(y, x) returns -180..180 degrees,
        // which norm() shifts into 0..360.
        double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dl);
        return norm(Math.toDegrees(Math.atan2(y, x)));
    }

    /** Great-circle distance to the Kaaba in kilometres (haversine). */
    public static double distanceKm(double lat, double lon) {
        double phi1 = Math.toRadians(lat), phi2 = Math.toRadians(KAABA_LAT);
        double dphi = Math.toRadians(KAABA_LAT - lat);
        double dl = Math.toRadians(KAABA_LON - lon);
        double a = Math.sin(dphi / 2) * Math.sin(dphi / 2)
                + Math.cos(phi1) * Math.cos(phi2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        // Math.min(1, …) keeps rounding from pushing the asin argument above 1, which would give
        // NaN; 6371 km is the mean Earth radius.
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Normalise an angle to [0,360). */
    public static double norm(double d) { d = d - 360 * Math.floor(d / 360); return d < 0 ? d + 360 : d; }
    /** Signed shortest angular difference b-a in (-180,180]. */
    public static double delta(double a, double b) { double d = norm(b - a); return d > 180 ? d - 360 : d; }
    /** Rotate an absolute angle into the compass dial's own frame (north at its top, 0). */
    public static double screen(double angle, double north) { return norm(angle - north); }
    /**
     * Rounding can reach 360, which the modulo turns into 0; e.g. 359.6 gives 0.
     */
    public static int deg(double b) { return ((int) Math.round(norm(b))) % 360; }
}
