package account;

import app.mail.model.MessageHeader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Removes a message's id from the manager's pending types and calls each message listener with the
 * manager's account id, the header and an int type.
 */
class NotifyMessageTypeTask implements Runnable {
    final MessageHeader message;

    final int type;

    final AccountMailCache manager;

    NotifyMessageTypeTask(AccountMailCache manager, MessageHeader message, int type) {
        this.manager = manager;
        this.message = message;
        this.type = type;
    }

    public void run() {
        // The pending entry is keyed by the header's message id, not by the header object.
        this.manager.pendingMessageTypes.remove(this.message.getMsgId());
        // A copy is iterated so listeners may register or unregister while being called.
        List<MessageListener> snapshot = new ArrayList<MessageListener>(this.manager.messageListeners);
        Iterator<MessageListener> it = snapshot.iterator();
        while (it.hasNext()) {
            MessageListener listener = it.next();
            listener.onMessageTyped(this.manager.accountId, this.message, this.type);
        }
    }
}
