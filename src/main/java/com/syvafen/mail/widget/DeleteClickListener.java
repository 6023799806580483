/*
 * Deletes the message list items currently selected in the toolbar's fragment view, redraws the
 * list adapter and logs the "delete" edit operation.
 */
package com.syvafen.mail.widget;

import android.view.View;

import app.folder.ListItem;

import java.util.HashSet;

class DeleteClickListener implements View.OnClickListener {

    final ToolBar4MessageListFragmentView toolBar;

    DeleteClickListener(ToolBar4MessageListFragmentView toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void onClick(View v) {
        // The selection is copied into a new set first, so deletion works on a snapshot and not on
        // the adapter's own collection.
        HashSet<ListItem> selectedItems = new HashSet<>(toolBar.fragmentView.getMessageListAdapter().getSelectedItems());
        toolBar.fragmentView.deleteMessages(selectedItems);
        toolBar.fragmentView.getMessageListAdapter().notifyDataSetChanged();
        ToolBar4MessageListFragmentView.logEditOperation(toolBar, "delete");
    }
}
