/*
 * Waits for the account manager to finish syncing, then unregisters itself and resumes the loader
 * with the account step followed by the conversation step.
 */
package com.syvafen.mail.helper;

import account.AccountManager;
import account.SyncDoneListener;

class AccountReadyCallback implements SyncDoneListener {
    final MailDataLoader loader;
    final AccountManager account;
	
    AccountReadyCallback(MailDataLoader loader, AccountManager account) {
        this.loader = loader;
        this.account = account;
    }

    @Override
    public void onDone() {
        this.account.removeAccountListener(this);
        this.loader.onAccountLoaded(this.account);
        this.loader.loadConversations();
    }
}
