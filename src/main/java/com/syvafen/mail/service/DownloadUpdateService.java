/*
 * Started service that passes download or cancel commands to the shared update manager and offers
 * no binding. The two factory methods build explicit intents whose action selects the command. A
 * download starts only when the manager reports a newer version, and any other or missing action
 * does nothing.
 */
package com.syvafen.mail.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.syvafen.mail.helper.AppUpdateManager;

public final class DownloadUpdateService extends Service {

    private static final String ACTION_DOWNLOAD = "action_download";
    private static final String ACTION_CANCEL = "action_cancel";

    public static Intent createDownloadIntent(Context context) {
        Intent intent = new Intent(context, DownloadUpdateService.class);
        intent.setAction(ACTION_DOWNLOAD);
        return intent;
    }

    public static Intent createCancelIntent(Context context) {
        Intent intent = new Intent(context, DownloadUpdateService.class);
        intent.setAction(ACTION_CANCEL);
        return intent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // getAction may be null, so the null check below guards the equals calls.
        String action = intent.getAction();
        if (action != null) {
            AppUpdateManager manager = AppUpdateManager.getInstance();
            if (action.equals(ACTION_DOWNLOAD)) {
                // A download request while no newer version is known is ignored.
                if (manager.hasNewVersion()) {
                    manager.startDownload();
                }
            } else if (action.equals(ACTION_CANCEL)) {
                manager.cancelDownload();
            }
        }
        // START_NOT_STICKY: if the process is killed, the service is not recreated until another
        // command arrives.
        return START_NOT_STICKY;
    }

}
