/*
 * Reloads the mail detail list when a removal event is reported for the account this screen shows;
 * events for any other account id are ignored.
 */
package com.syvafen.mail.activity;

import account.RemovedListener;

class MailDetailRefreshListener
	implements RemovedListener
{
	final MailDetailActivity mailDetailActivity;
	
	MailDetailRefreshListener(MailDetailActivity mailDetailActivity)
	{
		this.mailDetailActivity = mailDetailActivity;
	}
	
	@Override
	public void onRemoved(long accountId, long folderId)
	{
		if (accountId == mailDetailActivity.accountId)
		{
			mailDetailActivity.refreshMailList();
		}
	}
}
