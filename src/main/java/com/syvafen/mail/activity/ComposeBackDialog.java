/*
 * Waiting dialog for the compose screen. The back key asks for exit confirmation only when
 * pendingToastCode is 1.
 */
package com.syvafen.mail.activity;

import android.content.Context;

import app.dialog.WaitingDialog;

// 写消息返回Dialog
class ComposeBackDialog extends WaitingDialog
{
	final MessageComposeActivity activity;

	// init
	ComposeBackDialog(MessageComposeActivity ins, Context context)
	{
		super(context);

		activity = ins;
	}

	// 返回键监听
	@Override
	public void onBackPressed()
	{
		// Because super is not called, back never dismisses the dialog; for any value other than 1
		// nothing happens.
		if (1 == activity.pendingToastCode)
		{
			activity.confirmExit();
		}
		else if (activity.pendingToastCode == 0)
		{
			;
		}
	}

}
