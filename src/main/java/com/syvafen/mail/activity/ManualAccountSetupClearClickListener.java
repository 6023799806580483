/*
 * Clears the receive password field, then disables its clear button and draws it at half alpha,
 * because nothing is left to clear.
 */
package com.syvafen.mail.activity;

import android.view.View;

class ManualAccountSetupClearClickListener
	implements View.OnClickListener
{
	final ManualAccountSetupActivity manualAccountSetupActivity;

	ManualAccountSetupClearClickListener(ManualAccountSetupActivity manualAccountSetupActivity)
	{
		this.manualAccountSetupActivity = manualAccountSetupActivity;
	}
	
	@Override
	public void onClick(View v)
	{
		manualAccountSetupActivity.receivePasswordInput.setText("");
		manualAccountSetupActivity.receivePasswordClearButton.setEnabled(false);
		manualAccountSetupActivity.receivePasswordClearButton.setAlpha(0.5f);
	}
}
