/*
 * Moves the compose list selection to the last adapter position, count - 1, which is -1 when the
 * adapter is empty.
 */
package com.syvafen.mail.activity;

class ScrollToBottomRetryRunnable
	implements Runnable
{
	final MessageComposeActivity activity;

	ScrollToBottomRetryRunnable(MessageComposeActivity messagecomposeactivity)
	{
		activity = messagecomposeactivity;
	}
    // 执行
	public void run()
	{
		activity.listView.setSelection(activity.adapter.getCount() - 1);
	}
}
