/*
 * Keeps the quick reply listener only to reach its activity's mail list. When run, it passes
 * Integer.MAX_VALUE as the selection.
 */
package com.syvafen.mail.activity;

/**
 * 滚动到最底部的显示
 */
class MailDetailScrollToEndRunnable implements Runnable {

	MailDetailScrollToEndRunnable(MailDetailQuickReplyClickListener listener) {
		quickReplyListener = listener;
	}

	@Override
	public void run() {
		quickReplyListener.activity.mailListView
				.setSelection(Integer.MAX_VALUE);
	}

	final MailDetailQuickReplyClickListener quickReplyListener;

}
