/*
 * On any account change, reloads the activity's account list. With none left it closes the list
 * and opens account setup; otherwise it refreshes the list.
 */
package com.syvafen.mail.activity.settings;

import account.AccountChangeListener;
import com.syvafen.mail.activity.AutoAccountSetupActivity;

class SignListLoadCallback implements AccountChangeListener {

	final AccountSignListActivity activity;

	SignListLoadCallback(AccountSignListActivity ac) {
		activity = ac;
	}

	@Override
	public void onAccountChanged() {
		activity.accounts = activity.accountManager.getAccounts();
		if (activity.accounts.isEmpty()) {
			activity.finish();
			AutoAccountSetupActivity.start(activity);
		} else {
			activity.refreshList();
		}
	}
}
