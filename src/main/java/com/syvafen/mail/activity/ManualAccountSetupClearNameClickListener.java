/*
 * Disables the send password clear button, draws it at half alpha, then empties the send password
 * field.
 */
package com.syvafen.mail.activity;

import android.view.View;

class ManualAccountSetupClearNameClickListener
	implements View.OnClickListener
{
	final ManualAccountSetupActivity manualAccountSetupActivity;

	ManualAccountSetupClearNameClickListener(ManualAccountSetupActivity manualAccountSetupActivity)
	{
		this.manualAccountSetupActivity = manualAccountSetupActivity;
	}
	
	@Override
	public void onClick(View v)
	{
		manualAccountSetupActivity.sendPasswordClearButton.setEnabled(false);
		manualAccountSetupActivity.sendPasswordClearButton.setAlpha(0.5f);
		manualAccountSetupActivity.sendPasswordInput.setText("");
	}
}
