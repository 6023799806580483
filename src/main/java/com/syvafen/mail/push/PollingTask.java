/*
 * Runs one poll of a folder. It connects, selects the folder, refreshes the latest UID and
 * notifies on new mail. After the initial stopped check, every path closes the connection,
 * schedules the next poll unless the trigger stopped, and releases the wake lock. Failures never
 * stop the trigger here. Auth and missing-folder failures increment failCount, a completed poll
 * resets it to 0, and other errors are only logged.
 */
package com.syvafen.mail.push;

import mail.protocol.response.FolderNameEncoder;
import com.syvafen.mail.util.AppLogger;
import com.syvafen.mail.util.LogTag;
import app.imap.ImapCommands;
import app.imap.ImapException;
import mail.protocol.AlertException;
import mail.protocol.ImapConnection;

class PollingTask implements Runnable {
    final PollingRefreshTrigger trigger;

    PollingTask(PollingRefreshTrigger trigger) {
        this.trigger = trigger;
    }

    @Override
    public void run() {
        // This return comes before the try, so the reschedule in finally does not run; the wake
        // lock is released here instead.
        if (trigger.stopped.get()) {
            WakeLockDelegator.release(trigger.getTriggerDescription());
            return;
        }

        AppLogger.logPush("Execute PollingTask" + trigger.getTriggerDescription());

        ImapConnection connection = null;
        try {
            try {
                AppLogger.logPush("Try to get a new ImapConnection." + trigger.getTriggerDescription());
                connection = ImapCommands.connect(trigger.accountInfo, LogTag.PUSH);
            } catch (ImapException e) {
                // Only error code 2002 is counted as an auth failure. Other codes are rethrown to
                // the ImapException catch below, which logs without counting.
                if (2002 != e.errorCode) {
                    throw e;
                }
                AppLogger.logPush("Auth Fail dectcted. This RefreshTrigger should be stopped. Exception Message: " + e.getMessage() + trigger.getTriggerDescription());
                // Two auth failures in a row leave failCount at 2 until a poll completes.
                trigger.failCount.getAndIncrement();
                return;
            }

            // A stop during connect or SELECT skips the rest. finally still closes the connection
            // and does not reschedule.
            if (trigger.stopped.get()) {
                return;
            }

            try {
                AppLogger.logPush("Try to SELECT target folder" + trigger.getTriggerDescription());
                ImapCommands.selectFolder(connection, FolderNameEncoder.encode(trigger.folderInfo.getServerName()));
            } catch (AlertException e) {
                AppLogger.logPush("SELECT command return Non_OK. Consider as folder not existed." + trigger.getTriggerDescription());
                trigger.failCount.getAndIncrement();
                return;
            }

            if (trigger.stopped.get()) {
                return;
            }

            if (trigger.refreshLatestUid(connection)) {
                trigger.notifyNewMessage();
            }

            // The reset happens only after the refresh finishes without an exception, so failCount
            // tracks consecutive failed polls.
            trigger.failCount.set(0);
        } catch (ImapException e) {
            // Logged only: failCount keeps its value and the next poll is still scheduled.
            AppLogger.logPush("Other AccessException dectcted. This Polling task Failed. Exception Message: " + e.getMessage() + trigger.getTriggerDescription());
        } catch (Exception e) {
            AppLogger.logPush("Undiscriminating Exception deteced. This Polling task Failed. This Exception Message: " + e.getMessage() + trigger.getTriggerDescription());
        } finally {
            if (connection != null) {
                AppLogger.logPush("Close this ImapConnection used for polling." + trigger.getTriggerDescription());
                connection.closeReader();
                connection.close();
            }

            // Rescheduling from finally keeps polling going after errors. A stop during the poll
            // ends the chain here.
            if (!trigger.stopped.get()) {
                trigger.scheduleNextPolling();
            }
            // Released on every path past the entry check, including early returns from inside the
            // try.
            WakeLockDelegator.release(trigger.getTriggerDescription());
        }
    }
}
