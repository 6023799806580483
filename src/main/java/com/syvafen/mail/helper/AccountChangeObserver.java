/*
 * Forwards account-change notifications to the attachment download manager, which then re-syncs
 * the download listener on each account's cache.
 */
package com.syvafen.mail.helper;

import account.AccountChangeListener;

class AccountChangeObserver implements AccountChangeListener {

	final AttachmentDownloadManager manager;

	AccountChangeObserver(AttachmentDownloadManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void onAccountChanged() {
		this.manager.syncAccounts();

	}

}
