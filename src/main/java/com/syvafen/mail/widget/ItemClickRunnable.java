/*
 * Performs a deferred item click for the stored position. It acts only if the data has not
 * changed, the adapter exists and still has that position, the check is still current and the
 * item's view is on screen.
 */
package com.syvafen.mail.widget;

import android.view.View;
import android.widget.ListAdapter;

class ItemClickRunnable extends PendingCheck implements Runnable {

    /**
     * Set by the caller before the runnable is posted; run reads it once into a local at the
     * start.
     */
    int position;
    final HorizontalListView listView;

    ItemClickRunnable(HorizontalListView listView) {
        super(listView);
        this.listView = listView;
    }

    @Override
    public void run() {
        if (!listView.dataChanged) {
            final ListAdapter adapter = listView.adapter;
            final int position = this.position;

            if (adapter != null && listView.itemCount > 0 && position != -1
                    && position < adapter.getCount() && isStillCurrent()) {
                // Adapter positions map to child indexes by subtracting firstPosition: position 12
                // with firstPosition 10 is child 2, and a position that is off screen gives no
                // child.
                final View view = listView.getChildAt(position - listView.firstPosition);
                if (view != null) {
                    listView.performItemClick(view, position, adapter.getItemId(position));
                }
            }
        }
    }
}
