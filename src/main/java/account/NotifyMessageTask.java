package account;

import app.mail.model.MessageHeader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Removes a message's id from the manager's pending messages and passes the header to each message
 * listener through onMessage, with the manager's account id.
 */
class NotifyMessageTask implements Runnable {
    final AccountMailCache manager;

    final MessageHeader message;

    public void run() {
        // The pending entry is keyed by the header's message id.
        this.manager.pendingMessages.remove(this.message.getMsgId());
        // A copy is iterated so listeners may register or unregister while being called.
        List<MessageListener> snapshot = new ArrayList<MessageListener>(this.manager.messageListeners);
        Iterator<MessageListener> it = snapshot.iterator();
        while (it.hasNext()) {
            MessageListener listener = it.next();
            listener.onMessage(this.manager.accountId, this.message);
        }
    }

    NotifyMessageTask(AccountMailCache manager, MessageHeader message) {
        this.manager = manager;
        this.message = message;
    }
}
