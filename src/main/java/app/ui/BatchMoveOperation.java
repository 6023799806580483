/*
 * Stages a batch move for the search fragment while the undo window is open. start registers it as
 * searchInfo and pauses the result pages. commit clears that registration and sends all messages,
 * each mapped to the one target folder, to SyncTaskManager. cancel clears it and pauses the pages
 * again without moving anything.
 */
package app.ui;

import app.folder.MessageItem;
import app.mail.model.AbstractMessage;
import app.mail.model.MailFolder;

import com.syvafen.mail.helper.SyncTaskManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Undoable batch move operation.
 */
public class BatchMoveOperation implements OperationCallback {
    final SearchFragment fragment;
    private final Set<MessageItem> items;
    private final MailFolder target;
    
    public BatchMoveOperation(SearchFragment fragment, Set<MessageItem> items, MailFolder target) {
        this.fragment = fragment;
        // Copied, so the caller cannot change the staged set before commit.
        this.items = new HashSet<MessageItem>(items);
        this.target = target;
    }
    
    /**
     * Starts the operation.
     */
    public void start() {
        assert fragment.searchInfo == null;
        
        fragment.searchInfo = this;
        fragment.pauseResultPages();
    }
    
    @Override
    public void commit() {
        assert fragment.searchInfo == this;
        
        fragment.searchInfo = null;
        
        // Every message maps to the same target folder.
        Map<AbstractMessage, MailFolder> map = new HashMap<AbstractMessage, MailFolder>();
        for (MessageItem item : items) {
            map.put(item.getMessage(), target);
        }
        
        SyncTaskManager.moveMessages(map);
    }
    
    @Override
    public void cancel() {
        assert fragment.searchInfo == this;
        
        fragment.searchInfo = null;
        fragment.pauseResultPages();
    }
}
