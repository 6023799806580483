/*
 * One-shot listener used while accounts are not loaded: on the done event it unregisters and
 * starts the pending folder sync.
 */
package com.syvafen.mail.helper;

import account.AccountManager;
import account.SyncDoneListener;

class SyncStartCallback implements SyncDoneListener {

	final AccountManager account;

	final SyncTaskManager owner;
	
	SyncStartCallback(SyncTaskManager owner, AccountManager account) {
		this.owner = owner;
		this.account = account;
	}

	@Override
	public void onDone() {
		account.removeAccountListener(this);
		owner.syncPendingItems(account);
	}

}
