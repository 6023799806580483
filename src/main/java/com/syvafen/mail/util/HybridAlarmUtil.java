package com.syvafen.mail.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.syvafen.mail.application.LightMailApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * One-shot timers for the push and network checks. Each timer is set twice: as an AlarmManager
 * alarm, which wakes the device, and as a main-thread Runnable, which is exact while the device is
 * awake. Whichever fires first runs onAlarm, which cancels the other and broadcasts the action with
 * its extras to the receivers that the app registers at run time.
 */
public final class HybridAlarmUtil {
    private static final String WAKE_SUFFIX = ".hybrid_alarm";
    private static final Map<String, AlarmRecord> records = new HashMap<String, AlarmRecord>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private HybridAlarmUtil() {
    }

    /**
     * Broadcasts action with extras after delayMillis. A timer already set for the action is
     * replaced.
     */
    public static void scheduleAlarm(String action, long delayMillis, Bundle extras) {
        final Context context = LightMailApplication.getInstance();
        cancelAlarm(action);
        final long triggerTime = SystemClock.elapsedRealtime() + Math.max(0, delayMillis);
        Intent wake = new Intent(action + WAKE_SUFFIX).setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, wake, PendingIntent.FLAG_UPDATE_CURRENT);
        BroadcastReceiver receiver = new WakeReceiver(action);
        Runnable runnable = new LogTask(action);
        synchronized (records) {
            records.put(action, new AlarmRecord(action, triggerTime, extras, pendingIntent, runnable, receiver));
        }
        context.registerReceiver(receiver, new IntentFilter(action + WAKE_SUFFIX));
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pendingIntent);
        handler.postDelayed(runnable, Math.max(0, delayMillis));
    }

    public static void registerAlarm(String action, long delayMillis, Bundle extras) {
        scheduleAlarm(action, delayMillis, extras);
    }

    public static void cancelAlarm(String action) {
        AlarmRecord record;
        synchronized (records) {
            record = records.remove(action);
        }
        if (record != null) {
            release(record);
        }
    }

    /**
     * Fires the timer of action once: the first of its two triggers wins.
     */
    static void onAlarm(String action) {
        AlarmRecord record;
        synchronized (records) {
            record = records.remove(action);
        }
        if (record == null) {
            return;
        }
        release(record);
        final Context context = LightMailApplication.getInstance();
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        if (record.extras != null) {
            intent.putExtras(record.extras);
        }
        context.sendBroadcast(intent);
    }

    private static void release(AlarmRecord record) {
        final Context context = LightMailApplication.getInstance();
        handler.removeCallbacks(record.runnable);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(record.pendingIntent);
        try {
            context.unregisterReceiver(record.receiver);
        } catch (IllegalArgumentException notRegistered) {
            // already gone
        }
    }

    private static final class WakeReceiver extends BroadcastReceiver {
        private final String action;

        WakeReceiver(String action) {
            this.action = action;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            onAlarm(action);
        }
    }
}
