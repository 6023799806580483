/*
 * Flips the all-accounts push switch and applies the new state to every account's inbox; when
 * turning push on, it first makes sure push days are selected.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

import com.syvafen.mail.helper.PushTimeHelper;

class PushSwitchListener implements View.OnClickListener {

	final NotifyHeaderView owner;

	PushSwitchListener(NotifyHeaderView ov) {
		owner = ov;
	}

	@Override
	public void onClick(View v) {
		boolean isSelected = owner.pushSwitch.isSelected();
		owner.pushSwitch.setSelected(!isSelected);
		if (!isSelected) {
			PushTimeHelper.getInstance().ensureDaysSelected();
		}
		owner.applyPushToAccounts(!isSelected);
	}
}
