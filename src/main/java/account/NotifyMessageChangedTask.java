package account;

import app.mail.model.MessageHeader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Removes a message's id from the manager's pending changed messages and reports the change to
 * each message listener along with the manager's account id.
 */
class NotifyMessageChangedTask implements Runnable {
    final MessageHeader message;

    final AccountMailCache manager;

    NotifyMessageChangedTask(AccountMailCache manager, MessageHeader message) {
        this.manager = manager;
        this.message = message;
    }

    public void run() {
        // The pending entry is keyed by the header's message id, not by the header object.
        this.manager.pendingMessageChanged.remove(this.message.getMsgId());
        // A copy is iterated so listeners may register or unregister while being called.
        List<MessageListener> snapshot = new ArrayList<MessageListener>(this.manager.messageListeners);
        Iterator<MessageListener> it = snapshot.iterator();
        while (it.hasNext()) {
            MessageListener listener = it.next();
            listener.onMessageChanged(this.manager.accountId, this.message);
        }
    }
}
