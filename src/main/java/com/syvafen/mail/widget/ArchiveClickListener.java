/*
 * Archives the message list items currently selected in the toolbar's fragment view, redraws the
 * list adapter and logs the "archive" edit operation.
 */
package com.syvafen.mail.widget;

import android.view.View;

import app.folder.ListItem;

import java.util.HashSet;

class ArchiveClickListener implements View.OnClickListener {

    final ToolBar4MessageListFragmentView toolBar;

    ArchiveClickListener(ToolBar4MessageListFragmentView toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void onClick(View v) {
        // The selection is copied into a new set first, so archiving works on a snapshot and not
        // on the adapter's own collection.
        HashSet<ListItem> selectedItems = new HashSet<>(toolBar.fragmentView.getMessageListAdapter().getSelectedItems());
        toolBar.fragmentView.archiveMessages(selectedItems);
        toolBar.fragmentView.getMessageListAdapter().notifyDataSetChanged();
        ToolBar4MessageListFragmentView.logEditOperation(toolBar, "archive");
    }
}
