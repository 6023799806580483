/*
 * Holds a pending move of messages to target folders while the list view hides them. start
 * installs this batch as the view's filter and resubmits the adapter items. commit clears the
 * filter and hands the moves to the sync manager; cancel clears it and resubmits so the messages
 * reappear. The assertions expect only one batch to be active at a time.
 */
package com.syvafen.mail.fragmentview;

import com.syvafen.mail.helper.SyncTaskManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.folder.MessageItem;
import app.mail.model.AbstractMessage;
import app.mail.model.MailFolder;

public class MessageMapBatch implements BatchOperation {

    private final Map<MessageItem, MailFolder> map;
    final MessageListFragmentView fragmentView;

    public MessageMapBatch(MessageListFragmentView fragmentView, Map<MessageItem, MailFolder> map) {
        this.fragmentView = fragmentView;
        // The map is copied so later changes to the caller's map do not alter the batch.
        this.map = new HashMap<MessageItem, MailFolder>(map);
    }

    public Map<MessageItem, MailFolder> getMap() {
        return Collections.unmodifiableMap(this.map);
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
        // Keys are unwrapped to their messages; two items wrapping the same message would collapse
        // into one entry.
        Map<AbstractMessage, MailFolder> messages = new HashMap<AbstractMessage, MailFolder>();
        for (Map.Entry<MessageItem, MailFolder> entry : this.map.entrySet()) {
            messages.put(entry.getKey().getMessage(), entry.getValue());
        }
        SyncTaskManager.moveMessages(messages);
    }

    @Override
    public void cancel() {
        assert this.fragmentView.filter == this;
        this.fragmentView.filter = null;
        this.fragmentView.submitAdapterItems();
    }
}
