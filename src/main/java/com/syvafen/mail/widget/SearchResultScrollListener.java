/*
 * Forwards list scroll events to the search results adapter, and hides the soft keyboard as soon
 * as scrolling starts.
 */
package com.syvafen.mail.widget;

import android.widget.AbsListView;

import com.syvafen.mail.util.MailUiHelper;

class SearchResultScrollListener implements AbsListView.OnScrollListener {
	final SearchResultPagerItemView pagerItemView;

	SearchResultScrollListener(SearchResultPagerItemView pagerItemView) {
		this.pagerItemView = pagerItemView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any state other than idle, whether touch scroll or fling, moves focus onto the list and
		// then hides the keyboard for it.
		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			pagerItemView.messageList.requestFocus();
			MailUiHelper.hideKeyboard(pagerItemView.getContext(),
					pagerItemView.messageList);
		}
		pagerItemView.adapter.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		pagerItemView.adapter.onScroll(view, firstVisibleItem, visibleItemCount,
				totalItemCount);
	}
}
