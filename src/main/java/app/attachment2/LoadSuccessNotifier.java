/*
 * Removes the message's id from contentRequestIds and passes the loaded MessageDetail to onLoaded
 * of every content listener.
 */
package app.attachment2;

import java.util.ArrayList;
import java.util.List;

import app.mail.model.MessageDetail;

class LoadSuccessNotifier implements Runnable {

    final MessageDetail attachment;
    final MailContentCache owner;

    LoadSuccessNotifier(MailContentCache owner, MessageDetail attachment) {
        this.owner = owner;
        this.attachment = attachment;
    }

    @Override
    public void run() {
        this.owner.contentRequestIds.remove(this.attachment.getMsgId());

        // Calling from a copy lets a listener add or remove listeners while it runs.
        List<ContentListener> listeners = new ArrayList<>(this.owner.contentListeners);
        for (ContentListener listener : listeners) {
            listener.onLoaded(this.owner.accountId, this.attachment.getMsgId(), this.attachment);
        }
    }
}
