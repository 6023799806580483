/*
 * When a compose dialog is cancelled, clears the activity's unusedFlag, which lets the recipient
 * check click start another save or send.
 */
package com.syvafen.mail.activity;

import android.content.DialogInterface;

// 写消息取消监听器
class ComposeCancelListener implements DialogInterface.OnCancelListener
{
	final MessageComposeActivity activity;

	// initialize
	ComposeCancelListener(MessageComposeActivity ins)
	{
		activity = ins;
	}

	// 取消监听
	@Override
	public void onCancel(DialogInterface dialog)
	{
		activity.unusedFlag = false;
	}

}
