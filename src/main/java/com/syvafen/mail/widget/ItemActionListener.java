package com.syvafen.mail.widget;

public interface ItemActionListener {

    /**
     * These are callbacks from HorizontalListView for item clicks and long clicks.
     */
    void onItemClick(HorizontalListView listView, int action);

    void onItemLongClick(HorizontalListView listView, int action, int orientation, int selectedPosition);
}
