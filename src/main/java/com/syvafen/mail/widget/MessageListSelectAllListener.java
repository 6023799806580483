/*
 * Handles the select-all checkbox in the message list title bar. Checking it adds every item from
 * the top of the list through the last visible one to the adapter's selection. Unchecking it
 * clears the whole selection.
 */
package com.syvafen.mail.widget;

import android.widget.CompoundButton;

import app.attachment.BaseMessageListAdapter;
import app.folder.ListItem;
import com.syvafen.mail.util.PushStatistics;

import java.util.HashSet;
import java.util.Set;

class MessageListSelectAllListener implements
		CompoundButton.OnCheckedChangeListener {
	final TitleBar4MessageListFragmentView titleBar;

	MessageListSelectAllListener(TitleBar4MessageListFragmentView titleBar) {
		this.titleBar = titleBar;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton,
			boolean paramBoolean) {
		// While the title bar's suppress flag is set, check changes are ignored and the selection
		// is left as it is.
		if (!titleBar.suppressCheckListener) {
			// 获取Adapter
			BaseMessageListAdapter adapter = titleBar.fragmentView
					.getMessageListAdapter();
			// 如果勾选
			if (paramBoolean) {
				PushStatistics.recordEvent("msg_list_editmode_click_select_all");
				// The range is inclusive: last visible index 9 selects items 0 to 9, ten in all,
				// and -1 selects nothing.
				int i = titleBar.findLastVisibleItemIndex();
				if (i >= 0) {
					Set<ListItem> selected = new HashSet<ListItem>();
					for (int j = 0; j <= i; j++) {
						// 获取对应位置的Item
						ListItem item = adapter.getItem(j);
						selected.add(item);
					}
					adapter.addSelected(selected);
				}
			} else {
				// 不勾选
				PushStatistics.recordEvent("msg_list_editmode_click_select_none");
				adapter.clearSelected();
			}
		}
	}
}
