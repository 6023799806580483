/*
 * Lets a retry strategy, which sees only the RetryScheduler interface, ask PushManager for a fresh
 * IDLE trigger that receives latestUid.
 */
package com.syvafen.mail.push;

import app.mail.model.Account;
import app.mail.model.MailFolder;

class ReconnectRequesterAdapter implements RetryScheduler {

    final PushManager manager;

    ReconnectRequesterAdapter(PushManager manager) {
        this.manager = manager;
    }

    @Override
    public void scheduleRetry(Account account, MailFolder folder, long latestUid) {
        this.manager.startIDLEReconnect(account, folder, latestUid);
    }

}
