/*
 * Finishes the manual account setup activity when the ActionCallback it is given fires onAction.
 */
package com.syvafen.mail.activity;

import com.syvafen.mail.widget.ActionCallback;

class ManualAccountSetupFinishListener
	implements ActionCallback
{
	final ManualAccountSetupActivity manualAccountSetupActivity;

	ManualAccountSetupFinishListener(ManualAccountSetupActivity manualAccountSetupActivity)
	{
		this.manualAccountSetupActivity = manualAccountSetupActivity;
	}
	
	@Override
	public void onAction()
	{
		manualAccountSetupActivity.finish();
	}
}
