/*
 * Handles the choice of a destination in the move target list. The tapped node's source becomes
 * the target, and every selected message is moved there before the selection is cleared.
 */
package com.syvafen.mail.fragmentview;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashSet;
import java.util.Set;

import app.folder.ListItem;
import app.folder.RecipientNode;

class MessageSelectClickListener implements AdapterView.OnItemClickListener {

    final MessageListFragmentView fragmentView;

    MessageSelectClickListener(MessageListFragmentView fragmentView) {
        this.fragmentView = fragmentView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        RecipientNode node = (RecipientNode) parent.getItemAtPosition(position);
        // The copy keeps the set passed to moveMessages independent of the clearSelected call that
        // follows.
        final Set<ListItem> messages = new HashSet<ListItem>(this.fragmentView.messageAdapter.getSelectedItems());
        this.fragmentView.moveMessages(messages, node.getSource());
        this.fragmentView.messageAdapter.clearSelected();
    }
}
