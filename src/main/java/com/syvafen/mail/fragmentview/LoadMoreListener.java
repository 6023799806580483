/*
 * Footer load-more callback that forwards each pull to the message list's loadMoreMessages, which
 * asks the current folder for more messages.
 */
package com.syvafen.mail.fragmentview;

import com.syvafen.mail.widget.OnPullRefreshListener;

class LoadMoreListener implements OnPullRefreshListener {

    final MessageListFragmentView fragment;

    LoadMoreListener(MessageListFragmentView fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPullRefresh() {
        fragment.loadMoreMessages();
    }
}
