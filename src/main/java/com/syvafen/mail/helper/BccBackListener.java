/*
 * Runs one update download as an AsyncTask: onPreExecute shows the progress notification and tells
 * listeners, doInBackground streams the response into a .tmp file and renames it to the APK, and
 * onProgressUpdate refreshes notification and listeners at each new percentage. onPostExecute or
 * onCancelled then replaces or removes the notification and reports the result, reading the
 * progress, errorCode and tempFile the background thread left behind.
 */
package com.syvafen.mail.helper;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.syvafen.mail.R;
import com.syvafen.mail.service.DownloadUpdateService;
import com.syvafen.mail.util.AppLogger;
import com.syvafen.mail.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Downloads the update APK into the external cache dir. Reports to the manager's status listeners
 * on the main thread and keeps the notification tagged "update_notification", id 100, up to date.
 * Clears manager.updateTask when it ends, whichever way.
 */
final class BccBackListener extends AsyncTask<Void, Long, File> {
    private static final String NOTIFICATION_TAG = "update_notification";
    private static final int NOTIFICATION_ID = 100;

    final AppUpdateManager manager;
    final String url;
    final UpdateInfo update;
    /**
     * Written on the background thread and read by getProgress from other threads, hence volatile.
     */
    private volatile int progress = 0;
    /**
     * Set before doInBackground returns null; onPostExecute passes it to onError.
     */
    private int errorCode = 0;
    /**
     * Assigned in the background and read in onPostExecute or onCancelled to delete a partial
     * file; stays null if the task fails before it is created.
     */
    private File tempFile;

    BccBackListener(AppUpdateManager manager, String url) {
        this.manager = manager;
        this.url = url;
        // The pending update is captured now, so its name and version code stay fixed for this
        // task even if manager.pendingUpdate changes later.
        this.update = manager.pendingUpdate;
    }

    /** Must be called on the main thread. */
    public void start() {
        // The thread pool executor lets this task run beside other AsyncTasks instead of waiting
        // in the serial queue.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** @return percentage 0..100 of the download */
    public int getProgress() {
        return progress;
    }

    @Override
    protected void onPreExecute() {
        showProgressNotification();
        // A copy is iterated so a listener may add or remove listeners during its callback.
        Iterator it = new ArrayList(manager.statusListeners).iterator();
        while (it.hasNext()) {
            ((DownloadCallback) it.next()).onDownloadStart();
        }
    }

    @Override
    protected File doInBackground(Void... params) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            File dir = manager.app.getExternalCacheDir();
            if (dir == null) {
                errorCode = 1001;
                return null;
            }
            // With versionCode 42 the files are update_42.apk and update_42.apk.tmp.
            File apkFile = new File(dir, "update_" + update.serverInfo.versionCode + ".apk");
            tempFile = new File(dir, apkFile.getName() + ".tmp");

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                errorCode = 1001;
                return null;
            }
            // A length of -1 (unknown) skips both the space check and progress publishing.
            long total = connection.getContentLength();
            long space = FileUtil.getAvailableSpace(dir);
            // Example: total 5,000,000 and space 4,000,000 fail with 1003; a negative space skips
            // the check.
            if (total > 0 && space >= 0 && space < total) {
                errorCode = 1003;
                return null;
            }

            in = connection.getInputStream();
            out = new FileOutputStream(tempFile);
            byte[] buffer = new byte[8192];
            long current = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Checked after each read; returning null on cancellation leads AsyncTask to call
                // onCancelled rather than onPostExecute.
                if (isCancelled()) {
                    return null;
                }
                out.write(buffer, 0, read);
                current += read;
                if (total > 0) {
                    // Long arithmetic avoids overflow for large files: current 2,500,000 of total
                    // 10,000,000 gives 25. Since progress starts at 0, the first publish is at 1%.
                    int percent = (int) (current * 100 / total);
                    // Only a changed percentage is published.
                    if (percent != progress) {
                        progress = percent;
                        publishProgress(Long.valueOf(percent), current, total);
                    }
                }
            }
            // Closing before the rename flushes the file; nulling out stops the finally block from
            // closing it again.
            out.close();
            out = null;
            if (apkFile.exists()) {
                apkFile.delete();
            }
            if (!tempFile.renameTo(apkFile)) {
                errorCode = 1001;
                return null;
            }
            progress = 100;
            return apkFile;
        } catch (Exception e) {
            // Any exception, including a timeout after 30 s, is reported as 1001; the partial .tmp
            // file is deleted later in onPostExecute.
            AppLogger.logError("BccBackListener", "download failed", e);
            errorCode = 1001;
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        showProgressNotification();
        // values holds percent, bytes written and total length, in the order publishProgress
        // passed them.
        int percent = values[0].intValue();
        Iterator it = new ArrayList(manager.statusListeners).iterator();
        while (it.hasNext()) {
            ((DownloadCallback) it.next()).onProgress(percent, values[1], values[2]);
        }
    }

    @Override
    protected void onPostExecute(File apkFile) {
        // Cleared first, so the manager sees no running task before listeners are told.
        manager.updateTask = null;
        Context context = manager.app;
        // Same tag and id as the progress notification, so this one replaces it; it is dismissable
        // and clears on tap.
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setOngoing(false).setAutoCancel(true);
        if (apkFile != null) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentTitle(context.getString(R.string.update_notification_downloaded, update.serverInfo.versionName))
                    .setContentText(context.getString(R.string.update_notification_install))
                    .setContentIntent(PendingIntent.getActivity(context, 0, install, 0));
        } else {
            // tempFile is null when the cache dir was missing, so there is nothing to delete.
            if (tempFile != null) {
                tempFile.delete();
            }
            builder.setContentTitle(context.getString(R.string.update_notification_failed))
                    .setContentText(context.getString(R.string.update_notification_retry))
                    .setContentIntent(PendingIntent.getService(context, 0,
                            DownloadUpdateService.createDownloadIntent(context), 0));
        }
        manager.notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, builder.getNotification());

        Iterator it = new ArrayList(manager.statusListeners).iterator();
        while (it.hasNext()) {
            DownloadCallback listener = (DownloadCallback) it.next();
            if (apkFile != null) {
                listener.onDownloaded(apkFile);
            } else {
                listener.onError(errorCode);
            }
        }
    }

    @Override
    protected void onCancelled() {
        // Runs instead of onPostExecute after a cancel; the partial file is removed and listeners
        // get onCancel rather than onError.
        manager.updateTask = null;
        if (tempFile != null) {
            tempFile.delete();
        }
        manager.cancelUpdateNotification();
        Iterator it = new ArrayList(manager.statusListeners).iterator();
        while (it.hasNext()) {
            ((DownloadCallback) it.next()).onCancel();
        }
    }

    /**
     * The ongoing notification; a tap cancels the download.
     */
    private void showProgressNotification() {
        Context context = manager.app;
        // Rebuilt on each call with the current progress as a determinate bar out of 100; ongoing
        // and not auto-cancelled, so it stays until replaced.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(context.getString(R.string.update_notification_downloading, update.serverInfo.versionName))
                .setContentText(context.getString(R.string.update_notification_cancel))
                .setContentIntent(PendingIntent.getService(context, 0,
                        DownloadUpdateService.createCancelIntent(context), 0))
                .setProgress(100, progress, false)
                .setOngoing(true).setAutoCancel(false)
                .getNotification();
        manager.notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, notification);
    }
}
