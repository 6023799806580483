/*
 * Refreshes the mail detail list when an id event arrives for the account this screen shows;
 * events for other accounts are ignored.
 */
package com.syvafen.mail.activity;

import account.ProgressCallback;

class MailDetailAccountChangeListener implements ProgressCallback {

	MailDetailAccountChangeListener(MailDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onId(long accountId) {
		// 是本次打开查看的账户邮件
		if (accountId == activity.accountId) {
			activity.refreshMailList();
		}
	}

	final MailDetailActivity activity;
}
