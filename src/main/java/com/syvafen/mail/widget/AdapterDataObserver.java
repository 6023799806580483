/*
 * Reacts to adapter notifications by updating a HorizontalListView's item counts, selection and
 * sync fields, then marking the data as changed, refreshing the empty state and requesting a
 * layout. With keepStateOnChange set, the state saved on invalidation is restored when the data
 * comes back.
 */
package com.syvafen.mail.widget;

import android.database.DataSetObserver;
import android.os.Parcelable;

/**
 * Watches for changes in an adapter's contents.
 */
class AdapterDataObserver extends DataSetObserver {
    final HorizontalListView listView;
    /**
     * Filled by onInvalidated and used by the next onChanged whose count rises from zero, after
     * which it is set back to null so it is restored at most once.
     */
    private Parcelable savedState = null;

    AdapterDataObserver(final HorizontalListView listView) {
        this.listView = listView;
    }

    @Override
    public void onChanged() {
        listView.dataChanged = true;
        listView.oldItemCount = listView.itemCount;
        listView.itemCount = listView.getAdapter().getCount();

        // restore previous state
        if (listView.keepStateOnChange && savedState != null && listView.oldItemCount == 0
                && listView.itemCount > 0) {
            listView.onRestoreInstanceState(savedState);
            savedState = null;
        } else {
            // Any other change, including one from a non-empty count to another non-empty count,
            // resets the list.
            listView.resetList();
        }

        listView.updateEmptyState();

        listView.requestLayout();
    }

    @Override
    public void onInvalidated() {
        listView.dataChanged = true;

        if (listView.keepStateOnChange) {
            savedState = listView.onSaveInstanceState();
        }

        listView.oldItemCount = listView.itemCount;
        listView.itemCount = 0;
        listView.syncPosition = -1;
        listView.syncRowId = Long.MIN_VALUE;
        listView.selectedPosition = -1;
        listView.selectedRowId = Long.MIN_VALUE;
        listView.needsSync = false;

        listView.updateEmptyState();

        listView.requestLayout();
    }
}
