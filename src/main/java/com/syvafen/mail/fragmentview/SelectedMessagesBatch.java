/*
 * Holds a pending deletion of messages while the list view hides them. start installs this batch
 * as the view's filter and resubmits the adapter items. commit clears the filter and passes the
 * messages to the sync manager for deletion; cancel clears it and resubmits so the messages come
 * back. The assertions require that no other batch is active when one starts.
 */
package com.syvafen.mail.fragmentview;

import com.syvafen.mail.helper.SyncTaskManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.folder.MessageItem;
import app.mail.model.AbstractMessage;

public class SelectedMessagesBatch implements BatchOperation {

    private final Set<MessageItem> items;
    final MessageListFragmentView fragmentView;

    public SelectedMessagesBatch(MessageListFragmentView fragmentView, Set<MessageItem> items) {
        this.fragmentView = fragmentView;
        // The set is copied so the caller's set can change without affecting the batch.
        this.items = new HashSet<MessageItem>(items);
    }

    public Set<MessageItem> getItems() {
        return Collections.unmodifiableSet(this.items);
    }

    public void start() {
        assert fragmentView.filter == null;
        this.fragmentView.filter = this;
        this.fragmentView.submitAdapterItems();
    }

    @Override
    public void commit() {
        assert this.fragmentView.filter == this;
        this.fragmentView.filter = null;
        List<AbstractMessage> messages = new ArrayList<AbstractMessage>();
        for (MessageItem item : this.items) {
            messages.add(item.getMessage());
        }
        SyncTaskManager.deleteMessages(messages);
    }

    @Override
    public void cancel() {
        assert this.fragmentView.filter == this;
        this.fragmentView.filter = null;
        this.fragmentView.submitAdapterItems();
    }
}
