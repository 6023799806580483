/*
 * Dialog button handler that runs validateAndSubmit again for any button, so the setup check is
 * retried from the dialog.
 */
package com.syvafen.mail.activity;

import app.dialog.ConfirmDialog;
import app.dialog.DialogButtonListener;

// 对话框按钮点击监听
class ManualSetupRetryListener implements DialogButtonListener
{
	final ManualAccountSetupActivity activity;

	// init
	ManualSetupRetryListener(ManualAccountSetupActivity ins)
	{
		activity = ins;
	}

	@Override
	public void onButtonClick(ConfirmDialog dialog, int which)
	{
		activity.validateAndSubmit();
	}

}
