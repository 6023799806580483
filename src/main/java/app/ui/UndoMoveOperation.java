/*
 * Stages a move for the attachment management fragment until the undo popup resolves. start marks
 * it as pending. commit clears the mark and sends every message, each mapped to the one target
 * folder, to SyncTaskManager. cancel only clears the mark, so nothing moves.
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
public class UndoMoveOperation implements UndoOperationCallback {
    final AttachmentManagementFragment fragment;
	private final Set<MessageItem> items;
    private final MailFolder target;
    public UndoMoveOperation(AttachmentManagementFragment fragment, Set<MessageItem> items, MailFolder target) {
        this.fragment = fragment;
        // Copied, so the caller cannot change the set before commit.
        this.items = new HashSet<MessageItem>(items);
        this.target = target;
    }
    
    /**
     * Starts the operation.
     */
    public void start() {
        assert fragment.pendingOperation == null;
        fragment.pendingOperation = this;
    }
    
    @Override
    public void commit() {
        assert fragment.pendingOperation == this;
        fragment.pendingOperation = null;
        // Every message maps to the same target folder and is sent as one batch.
        Map<AbstractMessage, MailFolder> map = new HashMap<AbstractMessage, MailFolder>();
        for (MessageItem item : items) {
            map.put(item.getMessage(), target);
        }
        SyncTaskManager.moveMessages(map);
    }
    
    @Override
    public void cancel() {
        assert fragment.pendingOperation == this;
        fragment.pendingOperation = null;
    }
}
