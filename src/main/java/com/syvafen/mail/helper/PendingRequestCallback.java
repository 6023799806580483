/*
 * Waits for flag updates on the accounts saved by SyncTaskManager.refreshFolders, removing each
 * account as it reports through either callback. When the set becomes empty it unregisters itself
 * and fires the completion callback.
 */
package com.syvafen.mail.helper;

import account.AccountManager;
import account.FlagsListener;
import app.mail.model.MutableAccount;

import java.util.Set;

class PendingRequestCallback implements FlagsListener {

	final Set<MutableAccount> pendingItems;
	
	final AccountManager account;
	
	final CompletionListener callback;
	
	final SyncTaskManager owner;
	
	PendingRequestCallback(SyncTaskManager owner, Set<MutableAccount> pendingItems, AccountManager account, CompletionListener callback) {
		this.owner = owner;
		this.pendingItems = pendingItems;
		this.account = account;
		this.callback = callback;
	}

	@Override
	public void onFlagsUpdateByUid(MutableAccount account_, long uid) {
		// A report for an account not in the set removes nothing, so only the last pending account
		// triggers completion.
		pendingItems.remove(account_);
		if (pendingItems.isEmpty()) {
			account.removeSyncListener(this);
			if (callback != null) {
				callback.onComplete();
			}
		}
	}

	@Override
	public void onFlagsUpdate(MutableAccount account_, int updateSource) {
		pendingItems.remove(account_);
		if (pendingItems.isEmpty()) {
			account.removeSyncListener(this);
			if (callback != null) {
				callback.onComplete();
			}
		}
	}

}
