/*
 * Holds the immutable details of one scheduled alarm: its action, trigger time, extras, pending
 * intent, the runnable to execute and the receiver. The constructor rejects a null action,
 * pendingIntent, runnable or receiver with IllegalArgumentException. Extras may be null.
 */
package com.syvafen.mail.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.os.Bundle;

class AlarmRecord {
    final PendingIntent pendingIntent;
    final String action;
    final BroadcastReceiver receiver;
    final Bundle extras;
    final long triggerTime;
    final Runnable runnable;

    AlarmRecord(String action, long triggerTime, Bundle extras, PendingIntent pendingIntent, Runnable runnable, BroadcastReceiver receiver) {
        if (action == null || pendingIntent == null || runnable == null || receiver == null) {
            throw new IllegalArgumentException("Params error. (action == null || pendingIntent == null || mRunnable == null || receiver == null) ");
        }
        // A negative trigger time is clamped to 0, so -500 is stored as 0 and triggerTime is never
        // negative.
        if (triggerTime < 0) {
            triggerTime = 0;
        }
        this.action = action;
        this.triggerTime = triggerTime;
        this.extras = extras;
        this.pendingIntent = pendingIntent;
        this.runnable = runnable;
        this.receiver = receiver;
    }
}
