/*
 * Watches one sync of a single account and mailbox and detaches itself from the AccountMailCache
 * at the first matching event. onProgressDetailed reports the new mail count through
 * NewMailNotifier and clears the mailbox's retry counter. onProgress instead schedules another
 * sync through RetryRunnable, using delays from MailConfig.retryIntervals. Both paths release the
 * wake lock held for the sync.
 */
package com.syvafen.mail.helper;

import android.os.PowerManager;

import account.AccountMailCache;
import account.ProgressObserver;
import app.config.MailConfig;

class MailSyncCallback implements ProgressObserver {
    final NewMailNotifier manager;
    final long accountId;
    final long mailboxId;
    final AccountMailCache folder;
    final PowerManager.WakeLock wakeLock;

    MailSyncCallback(NewMailNotifier manager, long accountId, long mailboxId, AccountMailCache folder, PowerManager.WakeLock wakeLock) {
        this.manager = manager;
        this.accountId = accountId;
        this.mailboxId = mailboxId;
        this.folder = folder;
        this.wakeLock = wakeLock;
    }

    @Override
    public void onProgressDetailed(long accountId, long mailboxId, int newCount, boolean abnormal) {
        // Events for other accounts or mailboxes are ignored and leave this callback registered.
        if (accountId == this.accountId && mailboxId == this.mailboxId) {
            folder.removeSyncListener(this);
            manager.notifyNewMail(this.accountId, this.mailboxId, newCount);
            manager.retryCounts.remove(NewMailNotifier.retryKey(this.accountId, this.mailboxId));
            wakeLock.release();
        }
    }

    @Override
    public void onProgress(long accountId, long mailboxId, int newCount) {
        if (accountId == this.accountId && mailboxId == this.mailboxId) {
            folder.removeSyncListener(this);
            String key = NewMailNotifier.retryKey(this.accountId, this.mailboxId);
            Integer count = manager.retryCounts.get(key);
            // retry with the next interval until all intervals are used up
            if (count != null && count >= 0 && count < MailConfig.retryIntervals.length) {
                long delay = MailConfig.retryIntervals[count];
                Integer newCount1 = count + 1;
                manager.retryCounts.put(key, newCount1);
                NewMailNotifier.mainHandler.postDelayed(new RetryRunnable(this), delay);
            } else {
                manager.retryCounts.remove(key);
            }

            wakeLock.release();
        }
    }
}
