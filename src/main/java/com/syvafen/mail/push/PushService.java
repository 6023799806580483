/*
 * Android service that starts push for all configured folders once per process, using a static
 * flag so later start commands only log.
 */
package com.syvafen.mail.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.syvafen.mail.util.AppLogger;

public final class PushService extends Service {

    /**
     * Static, so it stays true for the life of the process, even if the service instance is
     * recreated.
     */
    private static boolean started = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        AppLogger.logPush("Start PushService. IsStarted: " + started);
        if (!started) {
            PushManager.INSTANCE.startPushAllConfiguredFolders();
            started = true;
        }
        // Returns the base Service result; the flags argument given to it is Service.START_STICKY,
        // not the received flags.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; clients can only start the service.
        return null;
    }

}
