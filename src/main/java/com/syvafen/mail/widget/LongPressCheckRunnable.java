/*
 * Runs for the child under the last touch position and dispatches a long press only while the
 * pending check is still current and the data has not changed.
 */
package com.syvafen.mail.widget;

import android.view.View;

/**
 * Runnable used to indicate that a long press has been detected.
 */
class LongPressCheckRunnable extends PendingCheck implements Runnable {

    final HorizontalListView listView;

    LongPressCheckRunnable(HorizontalListView listView) {
        super(listView);
        this.listView = listView;
    }

    @Override
    public void run() {
        final int motionPosition = listView.motionPosition;
        // If no visible child is at motionPosition, for example after it scrolled out, nothing
        // happens and pressedState keeps its value.
        final View child = listView.getChildAt(motionPosition - listView.firstPosition);
        if (child != null) {
            final int longPressPosition = motionPosition;
            final long longPressId = listView.adapter
                    .getItemId(listView.motionPosition);

            boolean handled = false;
            if (isStillCurrent() && !listView.dataChanged) {
                handled = HorizontalListView.dispatchLongPress(listView, child, longPressPosition,
                        longPressId);
            }
            // A handled long press clears the pressed look and sets pressedState to -1; otherwise
            // the state becomes 2 and the child stays pressed.
            if (handled) {
                listView.pressedState = -1;
                listView.setPressed(false);
                child.setPressed(false);
            } else {
                listView.pressedState = 2;
            }
        }
    }
}
