/*
 * Title-bar click handler that scrolls the message list back to its first row and records a
 * statistics event. When the current folder is special, it triggers a server refresh first.
 */
package com.syvafen.mail.widget;

import android.view.View;

import app.folder.MailFolder;
import com.syvafen.mail.util.PushStatistics;

class MessageListBackToTopListener implements View.OnClickListener {
	final TitleBar4MessageListFragmentView titleBar;

	MessageListBackToTopListener(TitleBar4MessageListFragmentView titleBar) {
		this.titleBar = titleBar;
	}

	@Override
	public void onClick(View v) {
		// 获取当前的文件夹(目录)
		MailFolder folder = this.titleBar.fragmentView.getCurrFolderItem();
		// A null folder skips the refresh but still scrolls.
		if (folder != null) {
			if (folder.isSpecial()) {
				this.titleBar.fragmentView.refreshFromServer();
			}
		}
		PushStatistics
				.recordEvent("msg_list_click_titlebar_back_to_top_and_refresh");
		// 设定要显示的消息列表页从头开始
		this.titleBar.messageListView.setSelection(0);
	}
}
