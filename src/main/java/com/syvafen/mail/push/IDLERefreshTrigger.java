/*
 * Keeps push for one account folder over an IMAP IDLE connection. Starting registers a heartbeat
 * alarm receiver and launches an IdleTask on a new thread; stopping unregisters the receiver,
 * cancels the heartbeat alarm and closes the connection. Heartbeat alarms are scheduled 270 s
 * apart under an action unique to this instance, and each one runs HeartbeatTask, which reads and
 * writes this trigger's connection, heartbeatResponded and stopped fields. safeRefreshLatestUid
 * uses a separate short-lived connection rather than the IDLE one.
 */
package com.syvafen.mail.push;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import mail.protocol.response.FolderNameEncoder;
import app.imap.ImapCommands;
import app.mail.model.Account;
import app.mail.model.MailFolder;
import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.util.AppLogger;
import com.syvafen.mail.util.HybridAlarmUtil;
import com.syvafen.mail.util.LogTag;
import com.syvafen.mail.util.ThreadPools;
import mail.protocol.ImapConnection;

import java.util.concurrent.atomic.AtomicBoolean;

class IDLERefreshTrigger extends RefreshTrigger {

    /**
     * Shared with HeartbeatTask, which sends DONE on it and closes it on failure; doStop closes it
     * too, and both sides check for null first.
     */
    ImapConnection connection;
    HeartbeatTask heartbeatTask;
    IDLEExceptionHandler exceptionHandler;

    private BroadcastReceiver heartbeatReceiver;

    boolean enabled = true;
    /**
     * Cleared by HeartbeatTask before each DONE and polled until some other thread sets it.
     */
    AtomicBoolean heartbeatResponded = new AtomicBoolean(false);

    /**
     * A null handler is rejected here because HeartbeatTask calls it without a null check.
     */
    IDLERefreshTrigger(Account account, MailFolder folder, long latestUid, IDLEExceptionHandler iDLEExceptionHandler) {

        super(account, folder, latestUid);
        if (iDLEExceptionHandler == null) {
            throw new IllegalArgumentException("iDLEExceptionHandler should not be null");
        }
        this.exceptionHandler = iDLEExceptionHandler;
    }

    /**
     * Passes -1 as latestUid.
     */
    IDLERefreshTrigger(Account account, MailFolder folder, IDLEExceptionHandler iDLEExceptionHandler) {
        this(account, folder, -1L, iDLEExceptionHandler);
    }

    @Override
    protected void doStart() {

        AppLogger.logPush("IDLERefreshTrigger OnStart called"
                + getTriggerDescription());

        // Created before the receiver is registered, because the receiver hands this task to a new
        // thread whenever an alarm fires.
        heartbeatTask = new HeartbeatTask(this);

        // Step1. Register the HeartBeat Alarm Broadcast Receiver
        heartbeatReceiver = new IDLERefreshTrigger$HeartbeatAlarmReceiver(this);
        LightMailApplication.getInstance().registerReceiver(heartbeatReceiver,
                new IntentFilter(heartbeatAction()));
        AppLogger.logPush("BroadcastReceiver is register for action "
                + heartbeatAction() + getTriggerDescription());

        // Step2. Start IDLE Task
        AppLogger.logPush("Start IDLEThread: " + buildPushTag("idle") + getTriggerDescription());
        // Taken here so the device stays awake until the new thread runs. Each acquire needs a
        // matching release, as HeartbeatTask does in its finally block.
        WakeLockDelegator.acquire(getTriggerDescription());
        ThreadPools.executeInNewThread(new IdleTask(this), buildPushTag("idle"));

    }

    @Override
    protected void doStop() {
        AppLogger.logPush("IDLERefreshTrigger OnStop called" + getTriggerDescription());

        // Null when doStart never ran, in which case there is nothing to unregister.
        if (heartbeatReceiver != null) {
            LightMailApplication.getInstance().unregisterReceiver(heartbeatReceiver);
            AppLogger.logPush("BroadcastReceiver is unregistered for action "
                    + heartbeatAction() + getTriggerDescription());
        }

        // Cancels any pending heartbeat so the unregistered receiver's action is not fired again.
        HybridAlarmUtil.cancelAlarm(heartbeatAction());

        if (connection != null) {
            connection.close();
            AppLogger.logPush("Close Connection" + getTriggerDescription());
        }
    }

    /**
     * Opens its own connection, selects the folder under its encoded server name and delegates to
     * refreshLatestUid. Only a false from refreshLatestUid yields false; any exception is logged
     * and returns true.
     */
    final boolean safeRefreshLatestUid() {
        AppLogger.logPush("safeRefreshLatestUid" + getTriggerDescription());
        ImapConnection conn = null;
        try {
            conn = ImapCommands.connect(accountInfo, LogTag.PUSH);
            String mailboxName = FolderNameEncoder.encode(folderInfo.getServerName());

            ImapCommands.selectFolder(conn, mailboxName);
            boolean success = this.refreshLatestUid(conn);
            return success;

        } catch (Exception e) {
            AppLogger.logPush("safeRefreshLatestUid Fail due to exception: "
                    + e.getMessage() + getTriggerDescription());
            return true;
        } finally {
            // Runs on both paths, so the temporary connection is closed whether the refresh
            // succeeded or threw.
            if (conn != null) {
                conn.closeReader();
                conn.close();
            }
        }

    }

    /**
     * Intent Action name for heart-beat command, unique per account id,
     * folder id and trigger instance (hashCode).
     */
    final String heartbeatAction() {
        // hashCode makes the action distinct for two triggers on the same account and folder, and
        // the receiver rejects any other action.
        return "com.syvafen.mail.push.IDLERefreshTrigger.heartbeat."
                + accountInfo.getAccountId() + "." + folderInfo.getRowId()
                + "." + hashCode();
    }

    final void scheduleNextHeartbeat() {
        AppLogger.logPush("Schedule next heartbeat." + getTriggerDescription());
        // These ids are the extras HeartbeatAlarmReceiver compares before running a heartbeat.
        Bundle args = new Bundle();
        args.putLong("intent_extra_key_account_id",
                accountInfo.getAccountId());
        args.putLong("intent_extra_key_folder_id",
                folderInfo.getRowId());

        long oneSecond = 1000;
        // 270 * 1000 ms = 270000 ms, four and a half minutes.
        long intervalFourDotFiveMin = 270 * oneSecond;

        HybridAlarmUtil.scheduleAlarm(heartbeatAction(), intervalFourDotFiveMin,
                args);
        AppLogger.logPush("Register next heartbeat alarm. Intent Action: "
                + heartbeatAction() + getTriggerDescription());
    }

}
