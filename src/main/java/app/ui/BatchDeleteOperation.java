/*
 * Stages a batch delete for the search fragment while the undo window is open. start registers it
 * as the fragment's single searchInfo and pauses the result pages. commit clears that registration
 * and sends every message to SyncTaskManager for deletion. cancel clears the registration and
 * pauses the pages again.
 */
package app.ui;

import app.folder.MessageItem;
import app.mail.model.AbstractMessage;

import com.syvafen.mail.helper.SyncTaskManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Undoable batch delete operation.
 */
public class BatchDeleteOperation implements OperationCallback {
    final SearchFragment fragment;
    private final Set<MessageItem> items;
    
    public BatchDeleteOperation(SearchFragment fragment, Set<MessageItem> items) {
        this.fragment = fragment;
        // Copied, so later changes to the caller's set do not change what gets deleted.
        this.items = new HashSet<MessageItem>(items);
    }
    
    public Set<MessageItem> getItems() {
        // Read-only view; callers cannot alter the staged set.
        return Collections.unmodifiableSet(items);
    }

    /**
     * Starts the operation.
     */
    public void start() {
        // These asserts are checked only when assertions are enabled.
        assert fragment.searchInfo == null;
        
        fragment.searchInfo = this;
        fragment.pauseResultPages();
    }
    
    @Override
    public void commit() {
        assert fragment.searchInfo == this;
        
        fragment.searchInfo = null;
        
        List<AbstractMessage> messages = new ArrayList<AbstractMessage>();
        for (MessageItem item : items) {
            messages.add(item.getMessage());
        }
        
        SyncTaskManager.deleteMessages(messages);
    }
    
    @Override
    public void cancel() {
        assert fragment.searchInfo == this;
        
        fragment.searchInfo = null;
        fragment.pauseResultPages();
    }
}
