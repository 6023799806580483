/*
 * Updates the send port from the checkbox state, skipping the update while the activity is
 * restoring saved state.
 */
package com.syvafen.mail.activity;

import android.widget.CompoundButton;

class ManualAccountSetupOptionCheckedChangeListener
	implements CompoundButton.OnCheckedChangeListener
{
	final ManualAccountSetupActivity manualAccountSetupActivity;

	ManualAccountSetupOptionCheckedChangeListener(ManualAccountSetupActivity manualAccountSetupActivity)
	{
		this.manualAccountSetupActivity = manualAccountSetupActivity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if (!manualAccountSetupActivity.restoringState)
		{
			manualAccountSetupActivity.updateSendPort(isChecked);
		}
	}
}
