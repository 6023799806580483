/*
 * Handles the emoji button. It logs the click, runs inputHelper at once, then posts the toggle to
 * the list view.
 */
package com.syvafen.mail.activity;

import android.view.View;

// 表情点击监听器
class EmojiconClickListener implements View.OnClickListener
{
	final MessageComposeActivity activity;

	EmojiconClickListener(MessageComposeActivity ins)
	{
		activity = ins;
	}

	@Override
	public void onClick(View v)
	{
		MessageComposeActivity.logEvent("mail_compose_click_add_area", "operation", "emojicon");
		activity.inputHelper.run();
		// Posting defers the toggle until after the current message, so it runs after
		// inputHelper's effects.
		activity.listView.post(new EmojiconToggleRunnable(this));
	}

}
