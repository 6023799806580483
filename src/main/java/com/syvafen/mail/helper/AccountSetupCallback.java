/*
 * Sync-done listener that removes itself from the manager's account manager and then asks the
 * manager to sync its accounts.
 */
package com.syvafen.mail.helper;

import account.SyncDoneListener;

class AccountSetupCallback implements SyncDoneListener
{	
	final AttachmentDownloadManager manager;
	
	@Override
	public void onDone()
	{
		manager.accountManager.removeAccountListener(this);
		manager.syncAccounts();
	}
	
	AccountSetupCallback(AttachmentDownloadManager attachmentdownloadmanager)
	{
		super();
		manager = attachmentdownloadmanager;
	}
}
