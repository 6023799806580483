/*
 * Click handler that cancels the given dialog. Calling cancel rather than dismiss means any
 * OnCancelListener set on the dialog also runs.
 */
package com.syvafen.mail.activity;

import android.app.Dialog;
import android.view.View;

// 取消对话框点击监听器
class DialogCancelClickListener implements View.OnClickListener
{
	final Dialog dialog;
	final MessageComposeActivity activity;

	DialogCancelClickListener(MessageComposeActivity activity, Dialog dialog)
	{
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		dialog.cancel();
	}

}
