/*
 * The place that prayer times, alarms and the qibla are computed for, kept in Data.prefs: a chosen
 * Cities index under "loc_city", or -1 for the automatic place, whose last device fix is kept under
 * "loc_lat"/"loc_lon". coords and label read it; setCity and locate change it. markUsed (called by
 * PrayerNotify.sync and follow) keeps the place the alarms were set for; a later change that moves
 * the place more than MOVE_KM from it runs both syncs again, so the alarms follow.
 */
package com.tormenix.islam;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class Loc {
    static final double MOVE_KM = 5;

    static SharedPreferences p(Context c) { return Data.prefs(c); }

    /** {lat, lon}: the chosen city, else the automatic place's last fix, else Cities entry 0. */
    public static double[] coords(Context c) {
        int i = p(c).getInt("loc_city", -1);
        if (i >= 0) return new double[]{Cities.lat(i), Cities.lon(i)};
        if (p(c).contains("loc_lat")) return new double[]{p(c).getFloat("loc_lat", 0), p(c).getFloat("loc_lon", 0)};
        return new double[]{Cities.lat(0), Cities.lon(0)};
    }

    public static boolean auto(Context c) { return p(c).getInt("loc_city", -1) < 0; }

    public static String label(Context c) {
        int i = p(c).getInt("loc_city", -1);
        if (i >= 0) return Cities.label(i);
        if (!p(c).contains("loc_lat")) return Tr.t(c, "locNone");
        double[] ll = coords(c);
        return Tr.t(c, "locAuto") + " — " + Cities.label(Cities.nearest(ll[0], ll[1]));
    }

    /** Great-circle distance in km (haversine, mean Earth radius). */
    public static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dp = Math.toRadians(lat2 - lat1), dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    public static void markUsed(Context c) {
        double[] ll = coords(c);
        p(c).edit().putFloat("loc_ulat", (float) ll[0]).putFloat("loc_ulon", (float) ll[1]).apply();
    }

    /** Re-arms the alarms when the place has moved more than MOVE_KM from the one they were set for
     *  (or none was marked: NaN compares false). */
    static void follow(Context c) {
        double[] ll = coords(c);
        if (!(distanceKm(ll[0], ll[1], p(c).getFloat("loc_ulat", Float.NaN), p(c).getFloat("loc_ulon", Float.NaN)) <= MOVE_KM)) {
            PrayerNotify.sync(c);
            AdhkarNotify.sync(c);
            markUsed(c);
        }
    }

    /** Chooses Cities entry i, or the automatic place with -1. */
    public static void setCity(Context c, int i) {
        p(c).edit().putInt("loc_city", i).apply();
        follow(c);
    }

    static void save(Context c, Location l) {
        p(c).edit().putInt("loc_city", -1).putFloat("loc_lat", (float) l.getLatitude())
                .putFloat("loc_lon", (float) l.getLongitude()).apply();
        follow(c);
    }

    public static boolean allowed(Context c) {
        return c.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || c.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Makes the place automatic from the device fix: the newest last known one, else the first
     *  update from an enabled provider; done runs once it is saved. Needs the permission. */
    public static void locate(final Context c, final Runnable done) {
        final LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location best = null;
            for (String pr : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(pr);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
            if (best != null) { save(c, best); done.run(); return; }
            LocationListener ls = new LocationListener() {
                @Override public void onLocationChanged(Location l) {
                    lm.removeUpdates(this);
                    save(c, l);
                    done.run();
                }
                // Abstract before API 30.
                @Override public void onStatusChanged(String pr, int s, Bundle b) {}
                @Override public void onProviderEnabled(String pr) {}
                @Override public void onProviderDisabled(String pr) {}
            };
            for (String pr : lm.getProviders(true))
                lm.requestLocationUpdates(pr, 0, 0, ls, Looper.getMainLooper());
        } catch (SecurityException e) { /* permission withdrawn meanwhile */ }
    }
}
