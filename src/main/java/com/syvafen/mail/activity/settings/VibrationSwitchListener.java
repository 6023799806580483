/*
 * Flips the all-accounts vibration switch, then writes the new state to each account in the
 * activity's list through the account manager, one call per account.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

import account.AccountManager;
import app.mail.model.Account;

class VibrationSwitchListener implements View.OnClickListener {

	final NotifyHeaderView owner;

	VibrationSwitchListener(NotifyHeaderView ov) {
		owner = ov;
	}

	@Override
	public void onClick(View v) {
		boolean isSelected = owner.vibrationSwitch.isSelected();
		owner.vibrationSwitch.setSelected(!isSelected);

		for (Account acct : owner.activity.accounts) {
			long acctId = acct.getAccountId();
			AccountManager.getInstance().setVibrateEnabled(acctId, !isSelected);
		}
	}
}
