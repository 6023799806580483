/*
 * Image option choice that sets loadMode to Original, calls saveOrSend with the stored withQuote
 * flag, and then cancels the option dialog.
 */
package com.syvafen.mail.activity;

import android.app.Dialog;
import android.view.View;

import app.mail.model.LoadMode;

// 原图选择点击监听器
class OriginalChoiceClickListener
	implements android.view.View.OnClickListener
{
	final boolean withQuote;
	final MessageComposeActivity activity;
	final Dialog dialog;

	OriginalChoiceClickListener(MessageComposeActivity messagecomposeactivity, boolean flag, Dialog dialog1)
	{
		activity = messagecomposeactivity;
		withQuote = flag;
		dialog = dialog1;
	}

	public void onClick(View view)
	{
		// loadMode is set before saveOrSend, so that call already sees the choice.
		activity.loadMode = LoadMode.Original;
		activity.saveOrSend(true, withQuote);
		dialog.cancel();
	}
}
