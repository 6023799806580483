/*
 * Forwards scroll events to the message adapter and the title bar, and starts loading more
 * messages when the list nears its end.
 */
package com.syvafen.mail.fragmentview;

import android.widget.AbsListView;

/** 列表滚动监听 */
class MessageListScrollHandler implements AbsListView.OnScrollListener {
    final MessageListFragmentView fragment;
    MessageListScrollHandler(MessageListFragmentView fragment) {this.fragment = fragment;}
    
    @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
        fragment.messageAdapter.onScrollStateChanged(view, scrollState);
        fragment.titleBar.onScrollStateChanged(view, scrollState);
    }
    
    @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (fragment.messageAdapter == null) {return;}
        fragment.messageAdapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        fragment.titleBar.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        
        // 加载更多
        if (fragment.currFolder == null
                || !fragment.currFolder.canLoadMore()
                || !fragment.currFolder.isLoaded()) {return;}
        boolean isLoading = fragment.currFolder.isLoading();
        if (isLoading) {return;}
        
        // Near-end test, for example: with firstVisibleItem 10, visibleItemCount 8 and
        // totalItemCount 19, the last visible index 17 equals 19 - 2, so loading starts.
        // pendingReload stops later scroll events near the end from starting another load until
        // the list scrolls back above that point.
        if (firstVisibleItem + visibleItemCount - 1 >= totalItemCount - 2) {
            if (!fragment.pendingReload) {fragment.loadMoreMessages();}
            fragment.pendingReload = true;
        } else {
            fragment.pendingReload = false;
        }
    }
}
