/*
 * Clears the pressed look of the list and one child after a delay. It then runs the pending click
 * action unless the adapter data changed in the meantime, and finally drops the list's
 * pendingPress reference.
 */
package com.syvafen.mail.widget;

import android.view.View;

class DelayedPressReset implements Runnable {
    final HorizontalListView listView;
    final View view;
    final ItemClickRunnable action;

    DelayedPressReset(final HorizontalListView listView, final View view, final ItemClickRunnable action) {
        this.listView = listView;
        this.view = view;
        this.action = action;
    }

    @Override
    public void run() {
        listView.pressedState = -1;
        listView.setPressed(false);
        view.setPressed(false);
        if (!listView.dataChanged) {
            action.run();
        }
        listView.pendingPress = null;
    }
}
