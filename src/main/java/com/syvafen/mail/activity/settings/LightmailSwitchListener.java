/*
 * Flips the footer switch's selected state, then stores that new state as the app-wide Lightmail
 * setting, so the button and the setting stay matched.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

import app.database.AppSettings;

class LightmailSwitchListener implements View.OnClickListener {

	final LightmailFooterView owner;

	LightmailSwitchListener(LightmailFooterView ov) {
		owner = ov;
	}

	@Override
	public void onClick(View v) {
		boolean isWithLightmail = owner.switchButton.isSelected();
		owner.switchButton.setSelected(!isWithLightmail);

		AppSettings.getInstance().setWithLightmail(owner.switchButton.isSelected());
	}
}
