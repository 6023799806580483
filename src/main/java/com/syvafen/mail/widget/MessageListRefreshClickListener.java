package com.syvafen.mail.widget;

import android.view.View;

/**
 * Starts the main fragment's refresh when clicked.
 */
class MessageListRefreshClickListener implements View.OnClickListener {
	final TitleBar4MessageListFragmentView titleBar;

	MessageListRefreshClickListener(TitleBar4MessageListFragmentView titleBar) {
		this.titleBar = titleBar;
	}

	@Override
	public void onClick(View v) {
		titleBar.mainFragment.setRefreshing(true);
	}
}
