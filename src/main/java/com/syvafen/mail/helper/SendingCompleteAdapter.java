/*
 * One-shot listener: when sync finishes, it unregisters itself from the helper's account manager,
 * then refreshes the sending notifications.
 */
package com.syvafen.mail.helper;

import account.SyncDoneListener;

class SendingCompleteAdapter implements SyncDoneListener {
    final MailSendingStateNotifyHelper helper;

    SendingCompleteAdapter(MailSendingStateNotifyHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onDone() {
        this.helper.accountManager.removeAccountListener(((SyncDoneListener) this));
        this.helper.syncNotifications();
    }
}
