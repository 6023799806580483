/*
 * When the watched field loses focus during manual account setup, it may start Google OAuth2
 * sign-in for the typed email address. This happens only when the receive server address is
 * recognised as a Gmail IMAP host.
 */
package com.syvafen.mail.activity;

import android.view.View;

import app.config.MailConfig;

class ManualAccountSetupAddAccountFocusListener
	implements View.OnFocusChangeListener
{
	final ManualAccountSetupActivity manualAccountSetupActivity;
	
	ManualAccountSetupAddAccountFocusListener(ManualAccountSetupActivity manualAccountSetupActivity)
	{
		this.manualAccountSetupActivity = manualAccountSetupActivity;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if (!hasFocus)
		{
			// All three checks must pass: state is not being restored, the overseas config flag is
			// set, and the intent action is "addAccount".
			if (!manualAccountSetupActivity.restoringState && MailConfig.isOverseas && manualAccountSetupActivity.getIntent().getAction().equals("addAccount"))
			{
				// The host check reads the receive server field, not the field that lost focus.
				if (manualAccountSetupActivity.accountHelper.isGmailImapHost(manualAccountSetupActivity.receiveServerAddrInput.getText().toString()))
				{
					GoogleOAuth2Activity.launch(manualAccountSetupActivity, manualAccountSetupActivity.emailAddrInput.getText().toString(), 1);
				}
			}
		}
	}
}
