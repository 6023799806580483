/*
 * Keeps the app's update state in one process-wide instance: the time of the last server check and
 * the newest UpdateInfo seen, both loaded from AppSettings when the instance is built and written
 * back when they change. checkForUpdate queues CheckUpdateRunnable on the serial pool. That
 * runnable reports through setUpdateInfo and setLastCheckTime, which re-post themselves to the
 * main thread when called from another thread. It then calls notifyCheckFinished, whose
 * FinishCheckRunnable clears checking and tells the listeners. startDownload hands the stored
 * download URL to a BccBackListener kept in updateTask, which hasDownloadTask, cancelDownload and
 * getDownloadProgress read.
 */
package com.syvafen.mail.helper;

import android.app.NotificationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.util.DeviceInfoUtil;
import com.syvafen.mail.util.ThreadPools;

import app.database.AppSettings;

import java.util.LinkedHashSet;
import java.util.Set;

public final class AppUpdateManager {
    /**
     * Created lazily in getInstance under the class lock, so every caller shares one instance and
     * one set of listeners.
     */
    private static AppUpdateManager INSTANCE = null;
    final LightMailApplication app = LightMailApplication.getInstance();
    final Handler mainHandler;
    final NotificationManager notificationManager;
    private long lastCheckTime;
    /**
     * LinkedHashSet keeps registration order and ignores a listener added twice;
     * FinishCheckRunnable walks a copy of it.
     */
    final Set<BccAccountListener> listeners = new LinkedHashSet();
    final Set<DownloadCallback> statusListeners = new LinkedHashSet();
    /**
     * Set by checkForUpdate before the work is queued and cleared only by FinishCheckRunnable on
     * the main thread, so at most one check is queued or running.
     */
    boolean checking = false;
    /**
     * Never null once the constructor returns, because an empty or unparsable stored string falls
     * back to a new UpdateInfo.
     */
    private UpdateInfo updateInfo;
    /**
     * Holds the updateInfo that was current when the download started, even if setUpdateInfo later
     * stores a newer one.
     */
    UpdateInfo pendingUpdate;
    BccBackListener updateTask;

    public static synchronized AppUpdateManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AppUpdateManager();
        }

        return INSTANCE;
    }

    private AppUpdateManager() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        // "notification" is the value of Context.NOTIFICATION_SERVICE.
        this.notificationManager = (NotificationManager) LightMailApplication.getInstance().getSystemService("notification");
        this.lastCheckTime = AppSettings.getInstance().getLastUpdateCheckTime();
        String serializedStr = AppSettings.getInstance().getLastUpdateInfo();
        if (TextUtils.isEmpty(serializedStr)) {
            this.updateInfo = new UpdateInfo();
        } else {
            this.updateInfo = UpdateInfo.parse(serializedStr);
            if (this.updateInfo == null) {
                this.updateInfo = new UpdateInfo();
            }
        }
    }

    public void addListener(BccAccountListener listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(BccAccountListener listener) {
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }

    public void addStatusListener(DownloadCallback listener) {
        if (listener != null) {
            this.statusListeners.add(listener);
        }
    }

    public void removeStatusListener(DownloadCallback listener) {
        if (listener != null) {
            this.statusListeners.remove(listener);
        }
    }

    public boolean isChecking() {
        return this.checking;
    }

    public long getLastCheckTime() {
        return this.lastCheckTime;
    }

    public void setLastCheckTime(long newTime) {
        // Off the main thread the call re-posts itself, so the field and AppSettings are only
        // written on the main looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.mainHandler.post(new SetLastCheckTimeRunnable(this, newTime));
        } else {
            this.lastCheckTime = newTime;
            AppSettings.getInstance().setLastUpdateCheckTime(newTime);
        }
    }

    public UpdateInfo getUpdateInfo() {
        return this.updateInfo;
    }

    // Only a newer version than the stored one replaces it
    public void setUpdateInfo(UpdateInfo serverUpdateInfo) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.mainHandler.post(new SetUpdateInfoRunnable(this, serverUpdateInfo));
        } else if (serverUpdateInfo != null && serverUpdateInfo.serverInfo.versionCode > this.updateInfo.serverInfo.versionCode) {
            this.updateInfo = serverUpdateInfo;
            AppSettings.getInstance().setLastUpdateInfo(UpdateInfo.serialize(this.updateInfo));
        }
    }

    public void setUpdateStatus(int versionCode, UpdateChoice updateChoice) {
        // A choice is saved only for the version now stored, so a choice made for an older dialog
        // is dropped once a newer version arrives; this runs on the caller's thread with no
        // main-thread post.
        if (this.updateInfo.serverInfo.versionCode == versionCode) {
            this.updateInfo = new UpdateInfo(this.updateInfo.serverInfo, updateChoice);
            AppSettings.getInstance().setLastUpdateInfo(UpdateInfo.serialize(this.updateInfo));
        }
    }

    /**
     * A call made while a check is running is dropped. auto is passed on to the RPC as its auto flag.
     */
    public void checkForUpdate(boolean auto) {
        if (!this.checking) {
            // Set before queuing, so a second call made before the runnable even starts is dropped
            // too.
            this.checking = true;
            ThreadPools.executeSerial(new CheckUpdateRunnable(this, auto));
        }
    }

    final void notifyCheckFinished() {
        // Posted so checking is cleared and listeners are called on the main thread, whichever
        // thread finished the check.
        this.mainHandler.post(new FinishCheckRunnable(this));
    }

    public boolean hasDownloadTask() {
        return this.updateTask != null;
    }

    public boolean hasNewVersion() {
        // Compares the stored server version with the installed one, so 42 against 41 is true and
        // 41 against 41 is false.
        return this.updateInfo.serverInfo.versionCode > DeviceInfoUtil.getVersionCode();
    }

    public void startDownload() {
        // Callers must check hasNewVersion first or this throws.
        if (!this.hasNewVersion()) {
            throw new IllegalStateException("no update");
        }

        // While a task exists a further call does nothing, so only one task runs at a time.
        if (!this.hasDownloadTask()) {
            this.pendingUpdate = this.updateInfo;
            this.updateTask = new BccBackListener(this, this.updateInfo.serverInfo.downloadUrl);
            this.updateTask.start();
        }
    }

    public void cancelDownload() {
        if (this.updateTask != null) {
            // updateTask is not cleared here, so hasDownloadTask stays true right after
            // cancelling.
            this.updateTask.cancel(true);
        }
    }

    public int getDownloadProgress() {
        // -1 means there is no task; otherwise the value comes straight from the task.
        int progress = this.updateTask == null ? -1 : this.updateTask.getProgress();
        return progress;
    }

    public void cancelUpdateNotification() {
        // The tag and id must match those the update notification was posted with, or nothing is
        // cancelled.
        this.notificationManager.cancel("update_notification", 100);
    }
}
