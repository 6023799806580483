/*
 * Click handler that routes a tap to the compose activity's exit confirmation.
 */
package com.syvafen.mail.activity;

import android.view.View;

// 新消息操作点击监听器
class ComposeActionClickListener implements View.OnClickListener
{
	final MessageComposeActivity activity;

	ComposeActionClickListener(MessageComposeActivity ins)
	{
		activity = ins;
	}

	@Override
	public void onClick(View v)
	{
		activity.confirmExit();
	}

}
