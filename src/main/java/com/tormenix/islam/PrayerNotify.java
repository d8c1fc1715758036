/*
 * Stores the user's prayer-notification settings in shared preferences and turns them into alarms
 * and notifications. sync() cancels every alarm request code it may have used. If any prayer is
 * on, it rebuilds the channels and sets one broadcast alarm per enabled prayer (and optional
 * reminder) over the coming days, using computed prayer times. When an alarm fires, PrayerReceiver
 * calls show(), which picks the slot's adhan, builds the text and hands it to post() on that
 * adhan's channel. Every adhan read goes through migrate() first, so old saved indices are
 * remapped before they are used.
 */
package com.tormenix.islam;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.os.Build;

import java.util.Calendar;

/**
 * Daily prayer-time notifications, scheduled with alarms.
 *
 * At each enabled prayer's start time a notification is posted whose channel carries
 * the chosen adhan as its SOUND — there is no in-app player. Each adhan has its own
 * notification channel, plus one silent channel: channel settings cannot be changed
 * once created, so switching adhan means moving to a differently keyed channel.
 * Channels are (re)created on every sync. Alarms are set for today and the next two
 * days, plus an optional lead "reminder" before each prayer; times already passed are
 * skipped. PrayerReceiver re-syncs after each alarm.
 */
public class PrayerNotify {

    /**
     * PrayerReceiver compares the broadcast action with this string to tell a prayer alarm from
     * any other broadcast.
     */
    public static final String ACTION_ALARM = "com.tormenix.islam.PRAYER_ALARM";
    public static final String CH_SILENT = "adhan_silent";            // silent opt-out

    /**
     * Number of days, counting from today, that sync() schedules; its cancel loop covers five
     * days.
     */
    final static int DAYS = 3;
    /**
     * Maps a slot 0..4 to its position in the array returned by Prayer.times, so position 1 of
     * that array never gets an alarm.
     */
    public final static int[] IDX = {0, 2, 3, 4, 5};                  // Fajr, Dhuhr, Asr, Maghrib, Isha
    public final static String[] KEY = {"fajr", "dhuhr", "asr", "maghrib", "isha"};

    // Adhan catalogue — raw resource name and translation label key.
    public final static String[] ADHAN_RES = {"adhan1", "adhan2", "adhan3", "adhan4", "adhan5", "adhan6", "adhan7"};
    public final static String[] ADHAN_NAME = {"adhanMakkah", "adhanCasa", "adhanMadina", "adhanFull", "adhanShort", "adhanMalmo", "adhanSolo"};
    /**
     * Also serves as the silent id: any adhan id at or above it selects the silent channel and
     * label.
     */
    public static final int ADHAN_COUNT = ADHAN_RES.length;
    /**
     * Zero means the icon has not been resolved yet; icon() fills it in once per process.
     */
    static int iconId = 0;
    // Resource-id cache: avoids repeating the getIdentifier() lookup.
    static final java.util.HashMap<String, Integer> rawCache = new java.util.HashMap<>();

    static SharedPreferences p(Context c) { return Data.prefs(c); }

    /** Is the notification for prayer slot `slot` (0..4) on? Default: on. */
    public static boolean on(Context c, int slot) {
        // The key is per slot, e.g. "pn_fajr"; a missing key reads as true, so every prayer starts
        // enabled.
        return p(c).getBoolean("pn_" + KEY[slot], true);
    }
    public static void setOn(Context c, int slot, boolean on) {
        p(c).edit().putBoolean("pn_" + KEY[slot], on).apply();
    }

    /** Minutes before a prayer to also remind (0 = off). */
    public static int remind(Context c) { return p(c).getInt("pn_remind", 0); }
    public static void setRemind(Context c, int min) {
        p(c).edit().putInt("pn_remind", min).apply();
    }

    /** True if at least one prayer slot has its notification enabled. */
    public static boolean anyOn(Context c) {
        // The bound 5 matches the length of KEY and IDX.
        for (int i = 0; i < 5; i++) if (on(c, i)) return true;
        return false;
    }

    /** Enable/disable notifications for all prayers at once (the master switch). */
    public static void setAll(Context c, boolean on) {
        for (int i = 0; i < 5; i++) setOn(c, i, on);
    }

    // ---- adhan selection ----
    // Migration version flag (>= 1 = migration already done). Old saved selections
    // are remapped exactly once onto the current adhan order.
    private static final int[] ADHAN_REMAP = {0, 1, 0, 6, 7};             // old idx -> new idx
    /**
     * Stored in pn_adhan_fajr to mean Fajr follows the general adhan.
     */
    private static final int NO_FAJR = -1;                                // "use prayer's own adhan"

    static void migrate(Context c) {
        SharedPreferences p = p(c);
        // Every adhan getter calls this, so once the version flag is written the method returns at
        // once.
        if (p.getInt("pn_adhan_ver", 0) >= 1) return;
        int oldG = p.getInt("pn_adhan", 0);
        // Example: a saved 3 becomes 6, and a saved 4 becomes 7, which equals ADHAN_COUNT and so
        // selects silent; any value outside 0..4 becomes 0.
        int nG = oldG >= 0 && oldG < ADHAN_REMAP.length ? ADHAN_REMAP[oldG] : 0;
        int oldF = p.getInt("pn_adhan_fajr", NO_FAJR);
        // NO_FAJR and out-of-range values both keep Fajr following the general adhan.
        int nF = oldF >= 0 && oldF < ADHAN_REMAP.length ? ADHAN_REMAP[oldF] : NO_FAJR;
        p.edit().putInt("pn_adhan", nG).putInt("pn_adhan_fajr", nF)
                .putInt("pn_adhan_ver", 1).apply();
    }

    /** General adhan id used for every prayer's notification. */
    public static int adhan(Context c) {
        migrate(c);
        int v = p(c).getInt("pn_adhan", 0);
        // Valid ids are 0..ADHAN_COUNT inclusive, the top one being silent; e.g. a stored 9 reads
        // as 0.
        return v < 0 || v > ADHAN_COUNT ? 0 : v;
    }
    public static void setAdhan(Context c, int id) {
        p(c).edit().putInt("pn_adhan", id).apply();
    }

    /** Fajr-specific adhan id; falls back to the general one when not customised. */
    public static int adhanFajr(Context c) {
        migrate(c);
        int v = p(c).getInt("pn_adhan_fajr", NO_FAJR);
        // A negative value (NO_FAJR) or one above the silent id falls back to the general adhan,
        // so Fajr always gets a usable id.
        if (v < 0) return adhan(c);
        return v > ADHAN_COUNT ? adhan(c) : v;
    }

    /** True when the Fajr adhan was set separately. */
    public static boolean fajrCustom(Context c) {
        migrate(c);
        // Checks only the raw stored value, without the range check that adhanFajr applies.
        return p(c).getInt("pn_adhan_fajr", NO_FAJR) >= 0;
    }

    public static void setAdhanFajr(Context c, int id) {
        p(c).edit().putInt("pn_adhan_fajr", id).apply();
    }

    /** Translated display name of an adhan id (incl. the silent option). */
    public static String adhanLabel(Context c, int id) {
        // Every id at or past ADHAN_COUNT shares the silent label.
        return Tr.t(c, id >= ADHAN_COUNT ? "pnSilentOpt" : ADHAN_NAME[id]);
    }

    /** Channel id for an adhan; ids at or past ADHAN_COUNT map to the silent channel. */
    static String chId(int id) {
        // Example: id 2 gives "adhan_2", and id 7 gives CH_SILENT.
        return id >= ADHAN_COUNT ? CH_SILENT : "adhan_" + id;
    }

    static int icon(Context c) {
        if (iconId == 0) {
            // Looks the drawable up by name; if it is absent, the system reminder icon is used,
            // and either result stays cached in the static field.
            iconId = c.getResources().getIdentifier("ic_prayer", "drawable", c.getPackageName());
            if (iconId == 0) iconId = android.R.drawable.ic_popup_reminder;
        }
        return iconId;
    }

    /** Raw resource id of a bundled adhan (0 if missing). */
    public static int rawId(Context c, int id) {
        if (id < 0 || id >= ADHAN_COUNT) return 0;
        // The cache key includes the package name along with the resource name.
        String key = c.getPackageName() + "/" + ADHAN_RES[id];
        Integer v = rawCache.get(key);
        if (v == null) {
            v = c.getResources().getIdentifier(ADHAN_RES[id], "raw", c.getPackageName());
            // A result of 0 is cached as well, so a missing resource is not looked up again.
            rawCache.put(key, v);
        }
        return v;
    }

    static android.net.Uri rawUri(Context c, int id) {
        int res = rawId(c, id);
        // Returns null when the resource is missing; channels() then leaves the channel's default
        // sound in place, and post() sets no sound before API 26.
        return res == 0 ? null : android.net.Uri.parse("android.resource://"
                + c.getPackageName() + "/" + res);
    }

    /** Is posting notifications currently allowed (Android 13+ runtime permission)? */
    public static boolean notifAllowed(Context c) {
        // Below API 33 there is no runtime notification permission, so posting counts as allowed.
        if (Build.VERSION.SDK_INT < 33) return true;
        return c.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Can we schedule exact-time alarms (Android 12+ special access)? */
    public static boolean canExact(Context c) {
        // Below API 31 exact alarms need no special grant.
        if (Build.VERSION.SDK_INT < 31) return true;
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        return am != null && am.canScheduleExactAlarms();
    }

    /** (Re)create the notification channels — one per adhan plus the silent one.
     *  The legacy prayer_sound / prayer_silent pair is deleted first. */
    static void channels(Context c) {
        // Below API 26 there are no channels; post() sets priority and sound on each notification
        // instead.
        if (Build.VERSION.SDK_INT < 26) return;
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        try {                                                     // legacy adhan pair
            // Any exception is ignored, so a failed delete cannot stop the channels below from
            // being created.
            nm.deleteNotificationChannel("prayer_sound");
            nm.deleteNotificationChannel("prayer_silent");
        } catch (Exception e) {}
        for (int i = 0; i < ADHAN_COUNT; i++) {
            NotificationChannel ch = new NotificationChannel(chId(i),
                    Tr.t(c, ADHAN_NAME[i]),
                    NotificationManager.IMPORTANCE_HIGH);
            android.net.Uri sound = rawUri(c, i);
            if (sound != null) {                                  // fallback: default tone
                ch.setSound(sound, new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            }
            ch.enableVibration(true);
            nm.createNotificationChannel(ch);
        }
        // The silent channel uses default importance, its sound cleared and vibration off, unlike
        // the high-importance adhan channels.
        NotificationChannel silent = new NotificationChannel(CH_SILENT,
                Tr.t(c, "pnSilentOpt"), NotificationManager.IMPORTANCE_DEFAULT);
        silent.setSound(null, null);
        silent.enableVibration(false);
        nm.createNotificationChannel(silent);
    }

    // requestCode: day*32 + slot; remind offsets by +16.
    static PendingIntent pi(Context c, int day, int slot, boolean remind) {
        Intent i = new Intent(c, PrayerReceiver.class);
        i.setAction(ACTION_ALARM);
        i.putExtra("slot", slot);
        i.putExtra("remind", remind);
        // Example: day 2, slot 3 gives 67, and its reminder gives 83; slots fit in 0..4 and
        // reminders in 16..20 inside each day's block of 32, so no two codes collide.
        int base = day * 32 + slot + (remind ? 16 : 0);
        // The request code and the intent's action identify this PendingIntent, so rebuilding it
        // in sync() yields one that AlarmManager.cancel matches to the alarm set earlier.
        return PendingIntent.getBroadcast(c, base, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Set an alarm at `when`, exact+idle when permitted, else the inexact idle fallback. */
    static void set(AlarmManager am, long when, PendingIntent pi, boolean exact) {
        // Any exception is swallowed, so a refused alarm is simply not set.
        try {
            if (exact)
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, pi);
            else
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, pi);
        } catch (Exception e) { /* alarm manager blocked */ }
    }

    /** Cancel all stored prayer alarms, then re-schedule the coming prayers and reminders. */
    public static void sync(Context c) {
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;

        // Clear every alarm we may have set before.
        for (int day = 0; day < 5; day++) {
            // Cancels both the prayer and the reminder codes for days 0..4, a wider span than DAYS
            // schedules.
            for (int s = 0; s < 5; s++) {
                try {
                    am.cancel(pi(c, day, s, false));
                    am.cancel(pi(c, day, s, true));
                } catch (Exception e) {}
            }
        }
        // With every prayer off, the method stops after cancelling, so turning the master switch
        // off leaves no alarms set.
        if (!anyOn(c)) return;

        // Channels created/updated before any alarm can deliver to them.
        channels(c);

        // Exact alarms need the special-access grant on modern Android; fall back to
        // inexact idle alarms when it is missing.
        boolean exact = canExact(c);

        int remind = remind(c);
        long nowMs = System.currentTimeMillis();

        // base is local midnight today; each day's date is a copy of it moved forward.
        Calendar base = Calendar.getInstance();
        base.set(Calendar.HOUR_OF_DAY, 0); base.set(Calendar.MINUTE, 0);
        base.set(Calendar.SECOND, 0); base.set(Calendar.MILLISECOND, 0);

        double[] ll = Loc.coords(c);

        for (int day = 0; day < DAYS; day++) {
            Calendar date = (Calendar) base.clone(); date.add(Calendar.DAY_OF_MONTH, day);
            // t holds each time as fractional hours of that date, read through IDX.
            double[] t = Prayer.times(ll[0], ll[1], date);
            for (int s = 0; s < 5; s++) {
                if (!on(c, s)) continue;
                // Converts to whole minutes, wrapped into 0..1439; e.g. 12.508 h gives 750.48,
                // rounded to 750, which is 12:30, and -0.25 h gives -15, wrapped to 1425, which is
                // 23:45 of the same date.
                int min = ((int) Math.round(t[IDX[s]] * 60) % 1440 + 1440) % 1440;
                Calendar at = (Calendar) date.clone();
                at.set(Calendar.HOUR_OF_DAY, min / 60);
                at.set(Calendar.MINUTE, min % 60);
                at.set(Calendar.SECOND, 0); at.set(Calendar.MILLISECOND, 0);
                long when = at.getTimeInMillis();
                // Anything within 20 s of now is skipped; because PrayerReceiver runs sync() right
                // after an alarm fires, this keeps the prayer that just fired from being set
                // again.
                if (when > nowMs + 20000)                           // skip ones already passed
                    set(am, when, pi(c, day, s, false), exact);
                if (remind > 0) {
                    // Example: with a remind value of 10, the reminder fires 600000 ms before the
                    // prayer; a reminder already past is skipped even when the prayer itself is
                    // still ahead.
                    long rwhen = when - remind * 60000L;
                    if (rwhen > nowMs + 20000)
                        set(am, rwhen, pi(c, day, s, true), exact);
                }
            }
        }
        Loc.markUsed(c);
    }

    /** Post the prayer notification for `slot`, or a short reminder if `remind`. */
    public static void show(Context c, int slot, boolean remind) {
        // An out-of-range slot is treated as Fajr, so the KEY lookups below cannot go out of
        // bounds.
        if (slot < 0 || slot > 4) slot = 0;
        // Disabling a prayer also suppresses an alarm that was already set for it.
        if (!on(c, slot)) return;
        // Quietly skip when posting notifications is not permitted.
        if (!notifAllowed(c)) return;
        // Channels are recreated before posting, so the target channel exists even when no sync()
        // has run in this process.
        channels(c);
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;

        // Fajr uses its own adhan choice; every other slot uses the general one.
        int adhan = slot == 0 ? adhanFajr(c) : adhan(c);
        String name = Tr.t(c, KEY[slot]);
        // The reminder text gets the lead minutes first and the prayer name second; the prayer
        // text gets only the name.
        String body = remind
                ? String.format(Tr.t(c, "pnRemindBody"), remind(c), name)
                : String.format(Tr.t(c, "pnBody"), name);
        // Notification ids are 2000+slot for a prayer and 2010+slot for its reminder, so both can
        // show at once, while a later alarm for the same slot replaces the earlier notification.
        post(c, nm, name, body, 2000 + slot + (remind ? 10 : 0), 1000 + slot,
                chId(adhan), adhan);
    }

    /** Post a test notification with the currently chosen adhan. */
    public static void test(Context c) {
        // This path checks neither the on flags nor notifAllowed, and always uses the general
        // adhan.
        channels(c);
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        int adhan = adhan(c);
        // Ids 2099 and 1099 lie outside the ranges that show() uses, so a test never replaces a
        // prayer notification.
        post(c, nm, Tr.t(c, "pnTitle"), Tr.t(c, "pnTestBody"),
                2099, 1099, chId(adhan), adhan);
    }

    static void post(Context c, NotificationManager nm, String title, String body,
                     int id, int reqCode, String channel, int adhan) {
        // On API 26+ the channel decides sound and importance; older builders get them set below.
        Notification.Builder b = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(c, channel) : new Notification.Builder(c);
        b.setSmallIcon(icon(c));
        b.setContentTitle(title);
        b.setContentText(body);
        b.setAutoCancel(true);
        b.setShowWhen(true);
        b.setCategory(Notification.CATEGORY_REMINDER);

        if (Build.VERSION.SDK_INT < 26) {
            // Pre-Oreo has no channels: set priority and sound per notification.
            // Silent prayers get no sound.
            boolean hasSound = adhan < ADHAN_COUNT;
            b.setPriority(hasSound ? Notification.PRIORITY_HIGH
                    : Notification.PRIORITY_DEFAULT);
            android.net.Uri sound = hasSound ? rawUri(c, adhan) : null;
            if (sound != null) b.setSound(sound);
        }

        // Tapping the notification opens the prayer screen.
        Intent open = new Intent(c, PrayerActivity.class);
        // NEW_TASK is needed when starting an activity from a non-activity context such as the
        // receiver, and CLEAR_TOP reuses an existing PrayerActivity.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // reqCode is 1000+slot, or 1099 for the test, so each slot keeps its own content
        // PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(c, reqCode, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        b.setContentIntent(pi);

        try {
            // Any exception while posting is ignored.
            nm.notify(id, b.build());
        } catch (Exception e) { /* posting blocked */ }
    }
}
