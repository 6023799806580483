package account;

import app.mail.model.MessageHeader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Removes a message's id from the manager's pending indexes and calls each message listener with
 * the manager's account id, the header and an index.
 */
class NotifyMessageIndexTask implements Runnable {
    final AccountMailCache manager;

    final MessageHeader message;

    final int index;

    public void run() {
        // The pending entry is keyed by the header's message id, not by the header object.
        this.manager.pendingMessageIndexes.remove(this.message.getMsgId());
        // A copy is iterated so listeners may register or unregister while being called.
        List<MessageListener> snapshot = new ArrayList<MessageListener>(this.manager.messageListeners);
        Iterator<MessageListener> it = snapshot.iterator();
        while (it.hasNext()) {
            MessageListener listener = it.next();
            listener.onMessageIndexed(this.manager.accountId, this.message, this.index);
        }
    }

    NotifyMessageIndexTask(AccountMailCache manager, MessageHeader message, int index) {
        this.manager = manager;
        this.message = message;
        this.index = index;
    }
}
