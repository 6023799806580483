package com.syvafen.mail.widget;

import android.view.View;

/**
 * Opens the main fragment's folder layer (the sliding menu under the message list) when clicked.
 */
class MessageListRefreshClickListener implements View.OnClickListener {
	final TitleBar4MessageListFragmentView titleBar;

	MessageListRefreshClickListener(TitleBar4MessageListFragmentView titleBar) {
		this.titleBar = titleBar;
	}

	@Override
	public void onClick(View v) {
		titleBar.mainFragment.toggleMiddleMenu(true);
	}
}
