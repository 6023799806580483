package account;

import app.mail.model.MessageHeader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Removes a message's id from the manager's pending flags and gives each message listener the
 * header and a flag, along with the manager's account id.
 */
class NotifyMessageFlagTask implements Runnable {
    final MessageHeader message;

    final boolean flag;

    final AccountMailCache manager;

    NotifyMessageFlagTask(AccountMailCache manager, MessageHeader message, boolean flag) {
        this.manager = manager;
        this.message = message;
        this.flag = flag;
    }

    public void run() {
        // The pending entry is keyed by the header's message id, not by the header object.
        this.manager.pendingMessageFlags.remove(this.message.getMsgId());
        // A copy is iterated so listeners may register or unregister while being called.
        List<MessageListener> snapshot = new ArrayList<MessageListener>(this.manager.messageListeners);
        Iterator<MessageListener> it = snapshot.iterator();
        while (it.hasNext()) {
            MessageListener listener = it.next();
            listener.onMessageFlag(this.manager.accountId, this.message, this.flag);
        }
    }
}
