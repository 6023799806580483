/*
 * Selects the final row of the compose list, at count - 1; an empty adapter gives -1.
 */
package com.syvafen.mail.activity;

// 滚动到底部
class ScrollToBottomRunnable implements Runnable
{
	final MessageComposeActivity activity;

	// initialize
	ScrollToBottomRunnable(MessageComposeActivity ins)
	{
		activity = ins;
	}

	// 执行
	@Override
	public void run()
	{
		activity.listView.setSelection(activity.adapter.getCount() - 1);
	}

}
