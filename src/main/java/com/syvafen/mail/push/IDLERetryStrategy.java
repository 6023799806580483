/*
 * Decides when an IDLE push connection for one account folder is retried.
 * checkPriorityAndReconnect reads the account's sync priority, resets the attempt count when it
 * changes, asks the subclass for a delay and calls scheduleReconnect, which lazily registers a
 * ReconnectAlarmReceiver and sets an alarm under an action unique to this instance. When that
 * alarm fires, the receiver increments reconnectCount and calls the RetryScheduler, or waits for
 * the network through onNetworkStateChanged. destroy tears all of this down once and blocks any
 * later scheduling.
 */
package com.syvafen.mail.push;

import android.content.IntentFilter;
import android.os.Bundle;

import app.mail.model.Account;
import app.mail.model.MailFolder;
import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.helper.NewMailNotifier;
import com.syvafen.mail.helper.SyncPriority;
import com.syvafen.mail.util.AppLogger;
import com.syvafen.mail.util.HybridAlarmUtil;
import com.syvafen.mail.util.NetworkMonitor;
import com.syvafen.mail.util.NetworkStateListener;
import com.syvafen.mail.util.NetworkType;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

abstract class IDLERetryStrategy implements NetworkStateListener {

    /**
     * Attempt number passed to computeReconnectDelay; starts at 1 and goes back to 1 when the
     * priority changes.
     */
    AtomicInteger reconnectCount = new AtomicInteger(1);
    /**
     * Once set by destroy, scheduleReconnect and the alarm receiver do nothing.
     */
    AtomicBoolean destroyed = new AtomicBoolean(false);

    private IDLERetryStrategy$ReconnectAlarmReceiver reconnectReceiver;
    /**
     * Account object to be reconnect
     */
    Account account;
    /**
     * Folder object to be reconnect
     */
    MailFolder folder;
    /**
     * Taken from the constructor's latestUid argument and passed unchanged to scheduleRetry by the
     * alarm receiver.
     */
    long refreshInterval;

    /**
     * Null until the first checkPriorityAndReconnect call, so that first call never resets the
     * count.
     */
    private SyncPriority lastPriority;

    RetryScheduler reconnector;

    IDLERetryStrategy(Account account, MailFolder folder, long latestUid,
                      RetryScheduler remails) {

        this.account = account;
        this.folder = folder;
        this.refreshInterval = latestUid;
        this.reconnector = remails;
    }

    /**
     * Example: after two retries the count is 3; if the priority moves from HIGH to NORMAL the
     * count resets to 1 and the delay is computeReconnectDelay(1, NORMAL).
     */
    void checkPriorityAndReconnect() {
        SyncPriority priority = NewMailNotifier.priorityOf(account);
        AppLogger.logPush("CheckNewmailPriority is " + priority + "; Last priority is "
                        + lastPriority + describe());

        if (lastPriority != null && !lastPriority.equals(priority)) {
            AppLogger.logPush("CheckNewMailPushSpeed changed, reset reconnect count 0." + describe());
            reconnectCount.set(1);
        }

        lastPriority = priority;
        long intervalInMillis = computeReconnectDelay(reconnectCount.get(),
                priority);

        scheduleReconnect(intervalInMillis);
    }

    /**
     * @param exponential the exponential is which attempt this is, e.g. 1 is the first
     *                    attempt, 2 the second, 3 the third and so on
     * @param priority    current syncPriority
     * @return The interval in milliseconds
     */
    protected abstract long computeReconnectDelay(int exponential,
                                                  SyncPriority priority);


    /**
     * Synchronized with destroy, so an alarm cannot be set or a receiver registered after teardown
     * has begun.
     */
    synchronized void scheduleReconnect(long delay) {
        if (destroyed.get()) {
            return;
        }

        AppLogger.logPush(
                "Schedule next reconnect in " + delay + "ms " + describe());

        // Registered only once per strategy; later calls just reset the alarm.
        if (reconnectReceiver == null) {
            AppLogger.logPush("Register ReconnectAlarmReceiver. Action: "
                    + reconnectAction() + describe());
            reconnectReceiver = new IDLERetryStrategy$ReconnectAlarmReceiver(this);
            LightMailApplication
                    .getInstance()
                    .registerReceiver(reconnectReceiver,
                            new IntentFilter(reconnectAction()));
        }

        Bundle args = new Bundle();
        // These ids are what the alarm receiver compares before acting.
        args.putLong("intent_extra_key_account_id", account.getAccountId());
        args.putLong("intent_extra_key_folder_id", folder.getRowId());

        HybridAlarmUtil.scheduleAlarm(reconnectAction(), delay, args);
        AppLogger.logPush("Register alarm for next reconnect. " + describe());
    }

    Account getAccount() {
        return this.account;
    }


    /**
     * getAndSet makes a second call return at once, so the receiver is never unregistered twice.
     */
    synchronized void destroy() {
        if (destroyed.getAndSet(true)) {
            return;
        }
        AppLogger.logPush("Destory this ReconnectStrategy. " + describe());
        if (reconnectReceiver != null) {
            LightMailApplication.getInstance().unregisterReceiver(reconnectReceiver);
            AppLogger.logPush("Unregister ReconnectAlarmReceiver. Action: " + reconnectAction() + describe());
        }

        AppLogger.logPush("Cancel Reconnect Alarm: " + describe());
        HybridAlarmUtil.cancelAlarm(reconnectAction());
        // Also covers a strategy still waiting for the network after the receiver registered it.
        NetworkMonitor.INSTANCE.removeListener(this);
    }

    @Override
    public void onNetworkStateChanged(NetworkType currentNetwork) {
        AppLogger.logPush("Network Changed: " + currentNetwork + describe());
        if (!NetworkType.UNAVAILABLE.equals(currentNetwork)) {
            AppLogger.logPush(
                    "Network Available. Schedule next reconnect immediately."
                            + describe());

            // Removed first so one network change produces a single reconnect; the alarm receiver
            // re-adds the listener if the network is gone again.
            NetworkMonitor.INSTANCE.removeListener(this);
            // A zero delay fires the reconnect alarm at once; the receiver, not this call,
            // increments reconnectCount.
            scheduleReconnect(0L);
        }
    }

    final String reconnectAction() {
        // hashCode keeps the action distinct for two strategies on the same account and folder.
        return "com.syvafen.mail.push.IDLEReconnectStrategy.recconnect."
                + account.getAccountId() + "." + folder.getRowId() + "."
                + hashCode();
    }

    /**
     * Appended to every log line, including the current reconnect count.
     */
    final String describe() {
        return "[AccountId: " + account.getAccountId() + " AccountName: "
                + account.getEmailAddrHeader() + "@"
                + account.getEmailAddrTail() + " FolderId: "
                + folder.getRowId() + " FolderName: "
                + folder.getServerName() + "  " + "Strategy type: "
                + toString() + " " + "Reconnect count: "
                + reconnectCount.get() + "]";
    }

}
