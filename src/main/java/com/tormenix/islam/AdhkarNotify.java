/*
 * Schedules and posts daily morning and evening reminder notifications, timed from the computed
 * prayer times for the stored location. sync() cancels every alarm this class may have set, then,
 * only if the feature is on, sets exact wake-up alarms for the next DAYS days. Each alarm fires a
 * broadcast to PrayerReceiver that carries the slot. show() takes a slot, picks a text that
 * rotates by day of year and posts it through post(), which also handles the channel differences
 * before and after Android O. nextLabel() repeats the same timing to label the next reminder.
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
import android.os.Build;

import java.util.Calendar;

/** إشعارات أذكار الصباح والمساء. */
public class AdhkarNotify {

    public static final String ACTION_ALARM = "com.tormenix.islam.ADHKAR_ALARM";
    public static final String CH_MORNING = "adhkar_morning";
    public static final String CH_EVENING = "adhkar_evening";
    /**
     * Minutes added after the prayer time chosen by slot.
     */
    static final int AFTER_MIN = 25;      // بعد دقائق من الأذان
    static final int DAYS = 3;

    static SharedPreferences sp(Context c) { return Data.prefs(c); }

    public static boolean on(Context c) {
        return sp(c).getBoolean("ad_on", false); // افتراضيًا مُعطّل
    }

    public static void setOn(Context c, boolean on) {
        sp(c).edit().putBoolean("ad_on", on).apply();
    }

    /**
     * Slot 0 is the morning channel; any other value maps to the evening channel.
     */
    static String channelId(int slot) {
        return slot == 0 ? CH_MORNING : CH_EVENING;
    }

    static void channels(Context ctx) {
        // Channels exist only from Android O on. Once a channel is created, its sound and
        // vibration settings are fixed by the system, so later changes here do not reach users who
        // already have the channel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nm = (NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        String[] ids = {CH_MORNING, CH_EVENING};
        String[] lbl = {Tr.t(ctx, "adMorning"), Tr.t(ctx, "adEvening")};
        for (int i = 0; i < 2; i++) {
            NotificationChannel ch = new NotificationChannel(ids[i], lbl[i],
                    NotificationManager.IMPORTANCE_DEFAULT);
            ch.setSound(null, null);
            ch.enableVibration(true);
            ch.setShowBadge(true);
            nm.createNotificationChannel(ch);
        }
    }

    static PendingIntent alarmIntent(Context ctx, int d, int slot) {
        Intent i = new Intent(ctx, PrayerReceiver.class);
        i.setAction(ACTION_ALARM);
        i.putExtra("slot", slot);
        // Each request code is unique per day offset and slot: d=2, slot=1 gives 700+8+1=709.
        // Because slot is below 4, codes never collide. d counts days from today, so the same code
        // refers to a different date after midnight, and FLAG_UPDATE_CURRENT replaces the slot
        // extra.
        return PendingIntent.getBroadcast(ctx, 700 + d * 4 + slot, i,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    static Calendar midnight() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** وقت الإشعار لليوم: بعد الوقت الأول (الصباح) أو الرابع (المساء) بـ AFTER_MIN دقيقة. */
    static long slotAt(Calendar day, double[] t, int slot) {
        // Slot 0 uses the first prayer time and slot 1 the fourth, both in fractional hours.
        double h = slot == 0 ? t[0] : t[3];
        if (h < 0) return -1; // لا وقت صالح لهذا اليوم
        int min = (int) Math.round(h * 60) + AFTER_MIN;
        // Wraps the minute into 0–1439. For example, h=5.5 gives 330+25=355, which is 05:55.
        // h=23.8 gives 1428+25=1453, which wraps to 13, or 00:13 on the same date as day.
        min = ((min % 1440) + 1440) % 1440;
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, min / 60);
        c.set(Calendar.MINUTE, min % 60);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static void sync(Context ctx) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;
        // Cancels day offsets 0 to 4 for both slots, which covers more days than are scheduled
        // below. Cancelling happens even when the feature is off, so turning it off and then
        // calling sync() clears pending alarms.
        for (int d = 0; d < 5; d++)
            for (int slot = 0; slot < 2; slot++) {
                try { am.cancel(alarmIntent(ctx, d, slot)); } catch (Exception e){}
            }
        if (!on(ctx)) return;

        channels(ctx);
        long nowMs = System.currentTimeMillis();
        Calendar start = midnight();
        double[] loc = Loc.coords(ctx);
        for (int d = 0; d < DAYS; d++) {
            Calendar day = (Calendar) start.clone();
            day.add(Calendar.DAY_OF_MONTH, d);
            double[] t = Prayer.times(loc[0], loc[1], day);
            for (int slot = 0; slot < 2; slot++) {
                long at = slotAt(day, t, slot);
                // Skips slots with no valid time, and any time not more than one minute in the
                // future, so an alarm is never set in the past.
                if (at < 0 || at <= nowMs + 60000) continue;
                try {
                    am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, alarmIntent(ctx, d, slot));
                } catch (Exception e){}
            }
        }
    }

    /**
     * Looks only at today and tomorrow and ignores whether reminders are on. It returns "--:--"
     * when neither day has a future slot. The winning time is passed to Prayer.hm as fractional
     * hours, so 05:55 becomes 5 + 55/60.
     */
    public static String nextLabel(Context ctx) {
        long now = System.currentTimeMillis();
        Calendar start = midnight();
        double[] loc = Loc.coords(ctx);
        long best = Long.MAX_VALUE;
        for (int d = 0; d < 2; d++) {
            Calendar day = (Calendar) start.clone();
            day.add(Calendar.DAY_OF_MONTH, d);
            double[] t = Prayer.times(loc[0], loc[1], day);
            for (int slot = 0; slot < 2; slot++) {
                long at = slotAt(day, t, slot);
                if (at > now && at < best) best = at;
            }
        }
        if (best == Long.MAX_VALUE) return "--:--";
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(best);
        return Prayer.hm(c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60.0);
    }

    /** اختيار ذكر/دعاء عند الإرسال — دوري بحسب رقم اليوم ليتنوّع. */
    static String[] pick(int slot) {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_YEAR);
        // On even days of the year the evening slot draws from EVENING, and on odd days from DUAS.
        // The title choice in show() uses the same parity so that it matches.
        String[][] pool = slot == 0 ? Adhkar.MORNING
                : (day % 2 == 0 ? Adhkar.EVENING : Adhkar.DUAS);
        // The offset of slot*3 keeps the two slots on different entries of the same day. For
        // example, day 100 and slot 1 pick index 103 % pool.length. The second modulo keeps the
        // index non-negative.
        int i = ((day + slot * 3) % pool.length + pool.length) % pool.length;
        return pool[i];
    }

    public static void show(Context ctx, int slot) {
        // Forces any slot value to 0 or 1, so pick(), channelId() and the ids below stay in range.
        if (slot != 0) slot = 1;
        if (!on(ctx)) return;
        if (!PrayerNotify.notifAllowed(ctx)) return;
        channels(ctx);
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        if (nm == null) return;

        String[] p = pick(slot);
        String title = slot == 0 ? Tr.t(ctx, "adMorning")
                : (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % 2 == 0
                        ? Tr.t(ctx, "adEvening")
                        : Tr.t(ctx, "adDua"));
        // Notification ids 2100/2101 and request codes 1100/1101 give one replaceable notification
        // per slot. test() uses 2109/1109 so that it never overwrites them.
        post(ctx, nm, title, p[0], p[1], 2100 + slot, 1100 + slot, channelId(slot));
    }

    public static void test(Context ctx) {
        channels(ctx);
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        if (nm == null) return;
        String[] p = Adhkar.MORNING[0];
        post(ctx, nm, Tr.t(ctx, "adTestTitle"), p[0], p[1],
                2109, 1109, CH_MORNING);
    }

    static void post(Context ctx, NotificationManager nm, String title, String body,
                     String more, int notifId, int reqCode, String ch) {
        @SuppressWarnings("deprecation")
        Notification.Builder b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(ctx, ch)
                : new Notification.Builder(ctx);
        b.setSmallIcon(PrayerNotify.icon(ctx))
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new Notification.BigTextStyle().bigText(body + "\n" + more))
                .setAutoCancel(true)
                .setShowWhen(true)
                .setCategory(Notification.CATEGORY_REMINDER);
        // Before Android O there is no channel, so priority and silence are set on the
        // notification itself, matching the channel settings.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            b.setPriority(Notification.PRIORITY_DEFAULT);
            b.setSound(null);
        }
        Intent open = new Intent(ctx, AdhkarActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The tap opens the list screen. The per-slot request code keeps the two pending intents
        // separate.
        b.setContentIntent(PendingIntent.getActivity(ctx, reqCode, open,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        try { nm.notify(notifId, b.build()); } catch (Exception e){}
    }
}
