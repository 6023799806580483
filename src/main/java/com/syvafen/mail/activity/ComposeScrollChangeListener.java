/*
 * When the compose view scrolls up, meaning y became smaller, this reschedules the activity's
 * inputHelper runnable on the list view.
 */
package com.syvafen.mail.activity;

import com.syvafen.mail.widget.PositionCallback;

// 写消息滚动位置监听器
class ComposeScrollChangeListener implements PositionCallback
{
	final MessageComposeActivity activity;

	// initialize
	ComposeScrollChangeListener(MessageComposeActivity ins)
	{
		activity = ins;
	}

	// 滚动位置正在监听
	@Override
	public void onPositionChanged(int x, int y, int oldx, int oldy)
	{
		if(y < oldy)
		{
			// Removing the runnable first keeps at most one pending copy, however many scroll
			// events arrive.
			activity.listView.removeCallbacks(activity.inputHelper);
			activity.listView.post(activity.inputHelper);
		}

	}

}
