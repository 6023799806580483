/*
 * Worker that reads one message's stored detail and attachment map from the database and sends
 * them to the owner's handler as a FetchResult in a message with what 1.
 */
package app.attachment2;

import android.util.Pair;

import app.mail.model.MailAddress;
import app.mail.model.MessageDetail;

import java.util.Map;

class FetchTask implements Runnable {
    final MailContentCache owner;
    final String msgId;
    final MailAddress account;

    FetchTask(MailContentCache owner, String msgId, MailAddress account) {
        this.owner = owner;
        this.msgId = msgId;
        this.account = account;
    }

    @Override
    public void run() {
        Throwable ex = null;
        FetchResult result = new FetchResult();
        result.msgId = msgId;
        // Left false here, while ParseTask sets true after a server fetch.
        result.complete = false;
        result.content = null;
        result.headers = null;
        // The preset code 1001 is never changed in this task, even when content is found below.
        result.errorCode = 1001;
        try {
            Pair<MessageDetail, Map<String, AttachmentInfo>> msg = MailContentCache.loadContentFromDb(owner.accountId, msgId, account);
            // A null pair leaves content and headers null.
            if (msg != null) {
                result.content = msg.first;
                result.headers = msg.second;
            }
        } catch (Throwable e) {
            ex = e;
        }
        // Reached after an exception too, so the handler gets a result for this id every time.
        owner.handler.sendMessage(owner.handler.obtainMessage(1, result));
    }
}
