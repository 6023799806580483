/*
 * Updates the receive port from the checkbox state. While the activity is restoring saved state it
 * skips the update, so restoring does not set a port.
 */
package com.syvafen.mail.activity;

import android.widget.CompoundButton;

class ManualAccountSetupCheckedChangeListener
	implements CompoundButton.OnCheckedChangeListener
{
	final ManualAccountSetupActivity manualAccountSetupActivity;

	ManualAccountSetupCheckedChangeListener(ManualAccountSetupActivity manualAccountSetupActivity)
	{
		this.manualAccountSetupActivity = manualAccountSetupActivity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if (!manualAccountSetupActivity.restoringState)
		{
			manualAccountSetupActivity.updateReceivePort(isChecked);
		}
	}
}
