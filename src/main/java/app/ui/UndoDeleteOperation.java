/*
 * Stages a delete for the attachment management fragment until the undo popup resolves. start
 * marks it as pending. commit clears the mark and hands all messages to SyncTaskManager for
 * deletion. cancel only clears the mark, so nothing is deleted.
 */
package app.ui;

import app.folder.MessageItem;
import app.mail.model.AbstractMessage;

import com.syvafen.mail.helper.SyncTaskManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Undoable batch delete operation.
 */
public class UndoDeleteOperation implements UndoOperationCallback {
    final AttachmentManagementFragment fragment;
    private final Set<MessageItem> items;
    
    public UndoDeleteOperation(AttachmentManagementFragment fragment, Set<MessageItem> items) {
        this.fragment = fragment;
        // Copied, so the caller cannot change the set before commit.
        this.items = new HashSet<MessageItem>(items);
    }
    
    /**
     * Starts the operation.
     */
    public void start() {
        // Only one operation may be pending; the asserts are checked only when assertions are
        // enabled.
        assert fragment.pendingOperation == null;
        
        fragment.pendingOperation = this;
    }
    
    @Override
    public void commit() {
        assert fragment.pendingOperation == this;
        
        fragment.pendingOperation = null;
        
        List<AbstractMessage> messages = new ArrayList<AbstractMessage>();
        for (MessageItem item : items) {
            messages.add(item.getMessage());
        }
        
        SyncTaskManager.deleteMessages(messages);
    }
    
    @Override
    public void cancel() {
        assert fragment.pendingOperation == this;
        
        fragment.pendingOperation = null;
    }
}
