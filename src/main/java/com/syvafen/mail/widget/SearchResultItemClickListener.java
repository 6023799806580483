/*
 * Opens the detail screen for a tapped search result after resolving its server folder and logging
 * which search type led there.
 */
package com.syvafen.mail.widget;

import android.view.View;
import android.widget.AdapterView;

import app.folder.FolderType;
import app.folder.MessageItem;
import app.folder.ServerFolder;
import com.syvafen.mail.activity.MailDetailActivity;
import com.syvafen.mail.util.PushStatistics;

class SearchResultItemClickListener implements AdapterView.OnItemClickListener {
	final SearchResultPagerItemView pagerItemView;

	SearchResultItemClickListener(SearchResultPagerItemView pagerItemView) {
		this.pagerItemView = pagerItemView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MessageItem item = (MessageItem) parent.getItemAtPosition(position);
		ServerFolder serverFolder = ServerFolder.forMail(item.getAccountId(),
				item.getFolderId());
		// Results whose folder can't be resolved are ignored.
		if (serverFolder != null) {
			// Any failure while logging is swallowed so it never stops the detail screen from
			// opening.
			try {
				PushStatistics.recordEventWithParams(
						"search_type_when_enter_mail_detail",
						pagerItemView
								.buildSearchParams(pagerItemView.searchType));
			} catch (Throwable e) {
			}
			// The last launch argument is true for every folder type except trash.
			boolean draft = serverFolder.getFolderType() != FolderType.TRASH;
			MailDetailActivity.launch(100,
					pagerItemView.dataSource.getActivity(),
					item.getAccountId(), item.getFolderId(), item.getMsgId(),
					draft);
		}
	}
}
