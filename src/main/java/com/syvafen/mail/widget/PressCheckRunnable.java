/*
 * Checks a press tied to syncPosition instead of a touch position. While the list is still pressed
 * it dispatches a long press on that child and clears the pressed look when the long press is
 * handled. If the data changed in the meantime, it only clears the pressed look.
 */
package com.syvafen.mail.widget;

import android.view.View;

/**
 * Performs a pending long press on the pressed child if it is still valid.
 */
class PressCheckRunnable extends PendingCheck implements Runnable {

    final HorizontalListView listView;

    PressCheckRunnable(HorizontalListView listView) {
        super(listView);
        this.listView = listView;
    }

    @Override
    public void run() {
        if (listView.isPressed() && listView.syncPosition >= 0) {
            // syncPosition is an adapter position, and subtracting firstPosition gives the child
            // index among the visible views.
            final int index = listView.syncPosition - listView.firstPosition;
            final View v = listView.getChildAt(index);
            if (!listView.dataChanged) {
                if (isStillCurrent() && HorizontalListView.dispatchLongPress(listView, v,
                        listView.syncPosition, listView.syncRowId)) {
                    // longPress was handled, bow out.
                    listView.setPressed(false);
                    v.setPressed(false);
                }
            } else {
                listView.setPressed(false);
                if (v != null) {
                    v.setPressed(false);
                }
            }
        }
    }
}
