/*
 * One-shot mail-cache listener used when the account's mail cache isn't ready. On an event for the
 * loader's account it unregisters itself, looks up the origin message and moves on to the loader's
 * content step.
 */
package com.syvafen.mail.helper;

import account.AccountMailCache;
import account.IdCallback;

class MessagesLoadedCallback implements IdCallback {
    final MailDataLoader loader;
    final AccountMailCache messages;
	
    MessagesLoadedCallback(MailDataLoader loader, AccountMailCache messages) {
        this.loader = loader;
        this.messages = messages;
    }

    @Override
    public void onAccountEvent(long accountId) {
        if (accountId == this.loader.accountId) {
            this.messages.removeMailChangeListener(this);
            this.loader.onMessageLoaded(this.messages);
            this.loader.loadFolderInfo(this.messages);
        }

    }
}
