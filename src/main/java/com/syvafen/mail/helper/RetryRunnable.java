/*
 * Posted with a delay by MailSyncCallback to start the next sync of the same account and mailbox
 * through triggerSync.
 */
package com.syvafen.mail.helper;

class RetryRunnable implements Runnable {
    final MailSyncCallback callback;

    RetryRunnable(MailSyncCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.manager.triggerSync(callback.accountId, callback.mailboxId);
    }
}
