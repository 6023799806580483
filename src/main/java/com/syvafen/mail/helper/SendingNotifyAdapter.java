/*
 * Refreshes the helper's sending notifications on every account change and, unlike
 * SendingCompleteAdapter, stays registered.
 */
package com.syvafen.mail.helper;

import account.AccountChangeListener;

class SendingNotifyAdapter implements AccountChangeListener {
    final MailSendingStateNotifyHelper helper;

    SendingNotifyAdapter(MailSendingStateNotifyHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onAccountChanged() {
        this.helper.syncNotifications();
    }
}
