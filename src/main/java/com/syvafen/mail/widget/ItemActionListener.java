package com.syvafen.mail.widget;

public interface ItemActionListener {

    /**
     * Scroll callbacks from HorizontalListView: a new scroll state, and the visible range.
     */
    void onScrollStateChanged(HorizontalListView listView, int scrollState);

    void onScroll(HorizontalListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
