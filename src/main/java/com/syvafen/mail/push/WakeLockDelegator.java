/*
 * Process-wide wrapper around a single reference-counted partial wake lock for push work, created
 * when the class is first used. Each acquire adds a hold and each release removes one. A timed
 * acquire also adds a hold but lets it lapse by itself. Every call logs whether the lock is still
 * held, together with a counter that only acquire and release change.
 */
package com.syvafen.mail.push;

import android.content.Context;
import android.os.PowerManager;

import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.util.AppLogger;

import java.util.concurrent.atomic.AtomicInteger;

final class WakeLockDelegator {
    /**
     * Used only for logging. It counts acquire and release calls; timed acquires do not change
     * it.
     */
    private static AtomicInteger manualReleaseRefCount = new AtomicInteger(0);
    private static final PowerManager.WakeLock wakeLock;

    static {
        wakeLock = ((PowerManager) LightMailApplication.getInstance().getSystemService(
                Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "push_used_wakeLock");

        // With reference counting the lock stays held until every plain acquire has a matching
        // release.
        wakeLock.setReferenceCounted(true);
    }


    static void acquire(String tag) {
        wakeLock.acquire();
        AppLogger.logPush("WakeLockDelegator acquire(String tag) isHeld " + wakeLock.isHeld() + " ManualReleaseRefCount: " + manualReleaseRefCount.incrementAndGet() + "---" + tag);
    }


    static void acquireWithTimeout(long timeout, String tag) {
        wakeLock.acquire(timeout);
        AppLogger.logPush("WakeLockDelegator acquire(long timeout, String tag) isHeld " + wakeLock.isHeld() + " ManualReleaseRefCount: " + manualReleaseRefCount.get() + "---" + tag);
    }


    static void release(String tag) {
        // Releasing a reference-counted lock that is not held throws, so the release is skipped
        // then; the log counter is decremented either way.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        AppLogger.logPush("WakeLockDelegator release(String tag) isHeld " + wakeLock.isHeld() + " ManualReleaseRefCount: " + manualReleaseRefCount.decrementAndGet() + "---" + tag);
    }
}
