/*
 * Opens manual account setup prefilled with the email and password typed so far, with null for
 * detected settings. Its result returns under REQUEST_MANUAL_SETUP.
 */
package com.syvafen.mail.activity;

import android.view.View;

class ManualSetupClickListener implements View.OnClickListener {

	ManualSetupClickListener(AutoAccountSetupActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onClick(View v) {
		ManualAccountSetupActivity.launchAddAccount(activity,
				activity.emailAddrInput.getText().toString(),
				activity.passwordInput.getText().toString(), null, AutoAccountSetupActivity.REQUEST_MANUAL_SETUP);
    }
	
	final AutoAccountSetupActivity activity;

}
