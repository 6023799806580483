/*
 * Hides the keyboard and the emoji panel as soon as the compose list starts moving.
 */
package com.syvafen.mail.activity;

import android.widget.AbsListView;

import com.syvafen.mail.util.MailUiHelper;

// 写消息滚动条监听器
class ComposeScrollListener implements AbsListView.OnScrollListener
{
	final MessageComposeActivity activity;

	// init
	ComposeScrollListener(MessageComposeActivity ins)
	{
		activity = ins;
	}

	@Override
	public void onScroll(AbsListView listView, int i, int j, int k)
	{
	}

	// 滚动状态改变监听
	@Override
	public void onScrollStateChanged(AbsListView listView, int i)
	{
		// State 0 is SCROLL_STATE_IDLE, so both touch scrolling and flinging trigger the hiding.
		if (i != 0)
		{
			MailUiHelper.hideKeyboard(activity, listView);
			activity.hideEmojicon();
		}
	}

}
