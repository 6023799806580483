/*
 * Receives mail search results, converts them to message items, and hands them to the pager page
 * that started the search.
 */
package com.syvafen.mail.widget;

import java.util.ArrayList;
import java.util.List;

import app.folder.MessageItem;
import app.mail.model.AbstractMessage;
import com.syvafen.mail.helper.MailSearchListener;

class SearchResultCallback implements MailSearchListener {
	final SearchResultPagerItemView pagerItemView;

	SearchResultCallback(SearchResultPagerItemView pagerItemView) {
		this.pagerItemView = pagerItemView;
	}

	@Override
	public void onResult(long searchId, String searchText, int searchType,
			List<AbstractMessage> resultMessages) {
		// Only the callback the page still holds applies its results, and it unregisters itself
		// first, so results arriving after a newer search replaced it are dropped.
		if (pagerItemView.searchCallback == this) {
			pagerItemView.searchCallback = null;
			List<MessageItem> msgs = new ArrayList<MessageItem>();
			for (AbstractMessage msg : resultMessages) {
				msgs.add(MessageItem.of(msg));
			}
			pagerItemView.setMessages(msgs);
		}
	}
}
