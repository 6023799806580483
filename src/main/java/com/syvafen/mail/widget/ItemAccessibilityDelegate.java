/*
 * Lets accessibility services select, deselect, click and long-click individual children of a
 * HorizontalListView. onInitializeAccessibilityNodeInfo offers only the actions that the list and
 * adapter currently allow, and performAccessibilityAction repeats the same checks before sending
 * each action to the list's selection, item-click or long-press code. Both first resolve the host
 * view to an adapter position, so a view that does not map to a position gets no actions.
 */
package com.syvafen.mail.widget;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ListAdapter;

/**
 * Exposes select, click and long-click accessibility actions for list items.
 */
class ItemAccessibilityDelegate extends View.AccessibilityDelegate {
    final HorizontalListView listView;

    ItemAccessibilityDelegate(final HorizontalListView listView) {
        this.listView = listView;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(final View host, final AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        final int position = listView.getPositionForView(host);
        final ListAdapter adapter = listView.getAdapter();

        if ((position == -1) || (adapter == null)) {
            // Cannot perform actions on invalid items.
            return;
        }

        if (!listView.isEnabled() || !adapter.isEnabled(position)) {
            // Cannot perform actions on disabled items.
            return;
        }

        // Exactly one of select or clear-selection is offered, depending on whether this item is
        // the list's selected position.
        if (position == listView.getSelectedItemPosition()) {
            info.setSelected(true);
            info.addAction(AccessibilityNodeInfo.ACTION_CLEAR_SELECTION);
        } else {
            info.addAction(AccessibilityNodeInfo.ACTION_SELECT);
        }

        // Click and long-click depend on the list and not on the item, so every enabled item
        // offers the same pair.
        if (listView.isClickable()) {
            info.addAction(AccessibilityNodeInfo.ACTION_CLICK);
            info.setClickable(true);
        }

        if (listView.isLongClickable()) {
            info.addAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
            info.setLongClickable(true);
        }
    }

    @Override
    public boolean performAccessibilityAction(final View host, final int action, final Bundle args) {
        // Actions that the base delegate reports as handled take precedence and end here with
        // true.
        if (super.performAccessibilityAction(host, action, args)) {
            return true;
        }

        final int position = listView.getPositionForView(host);
        final ListAdapter adapter = listView.getAdapter();

        if ((position == -1) || (adapter == null)) {
            // Cannot perform actions on invalid items.
            return false;
        }

        if (!listView.isEnabled() || !adapter.isEnabled(position)) {
            // Cannot perform actions on disabled items.
            return false;
        }

        // Fetched before the switch because both click paths pass the row id along with the
        // position.
        final long id = listView.getItemIdAtPosition(position);

        switch (action) {
            case AccessibilityNodeInfo.ACTION_SELECT:
                // Selecting an item that is already selected returns false; for example, with
                // position 3 selected, ACTION_SELECT on position 3 changes nothing.
                if (listView.getSelectedItemPosition() != position) {
                    listView.setSelection(position);
                    return true;
                }
                return false;
            case AccessibilityNodeInfo.ACTION_CLEAR_SELECTION:
                if (listView.getSelectedItemPosition() == position) {
                    // -1 is passed as the position to mean no selection, the same value used here
                    // for an invalid position.
                    listView.setSelection(-1);
                    return true;
                }
                return false;
            case AccessibilityNodeInfo.ACTION_CLICK:
                if (listView.isClickable()) {
                    return listView.performItemClick(host, position, id);
                }
                return false;
            case AccessibilityNodeInfo.ACTION_LONG_CLICK:
                if (listView.isLongClickable()) {
                    return HorizontalListView.dispatchLongPress(listView, host, position, id);
                }
                return false;
        }

        // Any other action id ends here with false.
        return false;
    }
}
