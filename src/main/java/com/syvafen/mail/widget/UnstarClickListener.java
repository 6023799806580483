/*
 * Collects every message behind each selected list item, where one item can hold several messages,
 * and passes them to SyncTaskManager.setStarred with false. It then refreshes the adapter and logs
 * the "unstar" edit operation.
 */
package com.syvafen.mail.widget;

import android.view.View;

import com.syvafen.mail.helper.SyncTaskManager;

import app.folder.ListItem;
import app.folder.MessageItem;
import app.mail.model.AbstractMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class UnstarClickListener implements View.OnClickListener {

    final ToolBar4MessageListFragmentView toolBar;

    UnstarClickListener(ToolBar4MessageListFragmentView toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void onClick(View v) {
        List<AbstractMessage> messageList = new ArrayList<>();
        Collection<ListItem> selectedItems = toolBar.fragmentView.getMessageListAdapter().getSelectedItems();
        // The nested loop flattens items into messages: two selected items holding three messages
        // and one message give a list of four.
        for (ListItem item : selectedItems) {
            for (MessageItem messageItem : item.getMessageItems()) {
                messageList.add(messageItem.getMessage());
            }
        }
        SyncTaskManager.setStarred(messageList, false);
        toolBar.fragmentView.getMessageListAdapter().notifyDataSetChanged();
        ToolBar4MessageListFragmentView.logEditOperation(toolBar, "unstar");
    }
}
