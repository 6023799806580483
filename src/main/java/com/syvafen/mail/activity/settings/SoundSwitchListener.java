/*
 * Flips the all-accounts sound switch, then writes the new state to each account in the activity's
 * list through the account manager, one call per account.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

import account.AccountManager;
import app.mail.model.Account;

class SoundSwitchListener implements View.OnClickListener {

	final NotifyHeaderView owner;

	SoundSwitchListener(NotifyHeaderView ov) {
		owner = ov;
	}

	@Override
	public void onClick(View v) {
		boolean isSelected = owner.soundSwitch.isSelected();
		owner.soundSwitch.setSelected(!isSelected);

		for (Account acct : owner.activity.accounts) {
			long acctId = acct.getAccountId();
			AccountManager.getInstance().setSoundEnabled(acctId, !isSelected);
		}
	}
}
