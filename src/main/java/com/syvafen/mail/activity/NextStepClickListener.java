/*
 * Next-step click handler for manual account setup that runs the same validateAndSubmit path as
 * the retry dialog.
 */
package com.syvafen.mail.activity;

import android.view.View;

// 点击监听
class NextStepClickListener implements View.OnClickListener
{
	final ManualAccountSetupActivity activity;

	// init
	NextStepClickListener(ManualAccountSetupActivity ins)
	{
		activity = ins;
	}

	@Override
	public void onClick(View v)
	{
		activity.validateAndSubmit();
	}

}
