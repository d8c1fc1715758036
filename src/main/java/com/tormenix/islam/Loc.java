/*
 * SKELETON: filled in under its own issue.
 */
package com.tormenix.islam;

import android.content.Context;

public class Loc {
    public static double[] coords(Context c) { return new double[]{Cities.lat(0), Cities.lon(0)}; }
    public static String label(Context c) { return Cities.label(0); }
    public static double distanceKm(double lat1, double lon1, double lat2, double lon2) { return 0; }
    public static void markUsed(Context c) { }
}
