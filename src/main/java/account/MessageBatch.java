package account;

import app.mail.model.AbstractMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a row index with its own copy of a list of messages.
 */
public final class MessageBatch {
    final int index;

    public final List<AbstractMessage> items;

     MessageBatch(int rowIndex, List<AbstractMessage> chunk) {
        this.index = rowIndex;
        // A null chunk becomes an empty list, so items is never null and later edits to the
        // caller's list do not show here.
        if (chunk == null) {
            this.items = new ArrayList<AbstractMessage>();
        } else {
            this.items = new ArrayList<AbstractMessage>(chunk);
        }
    }
}
