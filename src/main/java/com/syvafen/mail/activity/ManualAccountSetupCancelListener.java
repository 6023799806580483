/*
 * On cancel of the setup progress dialog, unregisters the running setup task from the account
 * helper and sets the field to null, so the activity no longer holds that task.
 */
package com.syvafen.mail.activity;

import android.content.DialogInterface;

/**
 * Cancels the running setup task when the progress dialog is cancelled.
 */
class ManualAccountSetupCancelListener
	implements DialogInterface.OnCancelListener
{
	final ManualAccountSetupActivity manualAccountSetupActivity;
	
	ManualAccountSetupCancelListener(ManualAccountSetupActivity manualAccountSetupActivity)
	{
		this.manualAccountSetupActivity = manualAccountSetupActivity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		manualAccountSetupActivity.accountHelper.removeMailCallback(manualAccountSetupActivity.setupTask);
		manualAccountSetupActivity.setupTask = null;
	}
}
