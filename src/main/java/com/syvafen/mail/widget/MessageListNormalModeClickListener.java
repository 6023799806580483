/*
 * Click handler that sets the message list fragment view's operation mode to NORMAL on every
 * click, whatever the current mode.
 */
package com.syvafen.mail.widget;

import android.view.View;

import com.syvafen.mail.fragmentview.OperationMode;

class MessageListNormalModeClickListener implements View.OnClickListener {
	final TitleBar4MessageListFragmentView titleBar;

	MessageListNormalModeClickListener(TitleBar4MessageListFragmentView titleBar) {
		this.titleBar = titleBar;
	}

	@Override
	public void onClick(View v) {
		titleBar.fragmentView.setOperationMode(OperationMode.NORMAL);
	}
}
