/*
 * Dialog button handler that closes the manual setup screen through finishWithoutPrompt, whichever
 * button was pressed.
 */
package com.syvafen.mail.activity;

import app.dialog.ConfirmDialog;
import app.dialog.DialogButtonListener;

// 对话框按钮点击监听
class ManualSetupDismissListener implements DialogButtonListener
{
	final ManualAccountSetupActivity activity;

	// init
	ManualSetupDismissListener(ManualAccountSetupActivity ins)
	{
		activity = ins;
	}

	@Override
	public void onButtonClick(ConfirmDialog dialog, int which)
	{
		activity.finishWithoutPrompt();
	}

}
