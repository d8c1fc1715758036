/*
 * Routes broadcasts for the prayer and adhkar features. On a prayer alarm it posts the
 * notification and then re-runs both syncs, which moves the scheduled window forward. Any other
 * action, such as a system broadcast, only re-arms. Each call sits in its own try, so a failure in
 * posting cannot stop re-arming.
 */
package com.tormenix.islam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the per-prayer alarms (posting prayer + reminder notifications and
 * re-arming for the next days) and the ADHKAR_ALARM; any other broadcast re-arms
 * all alarms.
 */
public class PrayerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent gives a null action, which falls through to the plain re-arm branch.
        String action = intent == null ? null : intent.getAction();
        if (PrayerNotify.ACTION_ALARM.equals(action)) {
            int slot = intent.getIntExtra("slot", 0);
            boolean remind = intent.getBooleanExtra("remind", false);
            try { PrayerNotify.show(context, slot, remind); } catch (Exception e) {}
            // sync() runs after show(); its 20-second margin keeps it from re-arming the alarm
            // that just fired.
            try { PrayerNotify.sync(context); } catch (Exception e) {}
            try { AdhkarNotify.sync(context); } catch (Exception e) {}
        } else if (AdhkarNotify.ACTION_ALARM.equals(action)) {
            int which = intent.getIntExtra("slot", 0);
            try { AdhkarNotify.show(context, which); } catch (Exception e) {}
            try { AdhkarNotify.sync(context); } catch (Exception e) {}   // re-arm
        } else {
            // Any other broadcast: re-arm all alarms.
            try { PrayerNotify.sync(context); } catch (Exception e) {}
            try { AdhkarNotify.sync(context); } catch (Exception e) {}
        }
    }
}
