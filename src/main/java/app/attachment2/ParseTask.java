/*
 * Worker that fetches an IMAP message's body and parts from the server, builds a MessageDetail,
 * saves it to the database and sends the outcome to the owner's handler as a FetchResult with what
 * 1. Only an ImapMessage source with a non-null account is fetched; anything else sends a result
 * with null content. An IOException sets error code 1002 and an ImapException sets its own code.
 */
package app.attachment2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.imap.ImapException;
import app.mail.model.AbstractMessage;
import app.mail.model.Account;
import app.mail.model.ImapMessage;
import app.mail.model.ImapMessageRef;
import app.mail.model.MailAddress;
import app.mail.model.MailFolder;
import app.mail.model.MailboxGroup;
import app.mail.model.MessageDetail;
import app.mail.model.MessageInfo;
import app.mail.parser.ImapMessageFetchHelper;

class ParseTask implements Runnable {
    final MailContentCache owner;
    final String msgId;
    final AbstractMessage source;
    final MailFolder account;
    final Account settings;

    ParseTask(MailContentCache owner, String msgId, AbstractMessage source, MailFolder account, Account settings) {
        this.owner = owner;
        this.msgId = msgId;
        this.source = source;
        this.account = account;
        this.settings = settings;
    }

    @Override
    public void run() {
        Throwable ex = null;
        FetchResult result = new FetchResult();
        result.msgId = msgId;
        // Set true here, while FetchTask's database read leaves it false.
        result.complete = true;
        result.content = null;
        result.headers = null;
        // The preset 1001 is kept on success and when nothing is fetched; only the catches below
        // change it.
        result.errorCode = 1001;
        try {
            if (source instanceof ImapMessage && account != null) {
                MailboxGroup entity = ImapMessageFetchHelper.fetchMessage(settings, account, ((ImapMessage)source).getImapUid(), msgId);
                if (entity != null) {
                    List<MessageInfo> attachments = new ArrayList<>();
                    // Counts only non-null parts, so indexes stay dense: parts [p0, null, p2] get
                    // indexes 0 and 1.
                    int i = 0;
                    for (ImapMessageRef msg : entity.getParts()) {
                        if (msg != null) {
                            attachments.add(new MessageInfo(settings.getAccountId(), msgId, i, msg.getFileName(), msg.getSize(), msg.isEmbedded(),
                                    msg.getContentId(), msg.getTransferEncoding(), msg.getMimeType(), msg.getMimeSubType(), msg.getDisposition(), msg.getImapIndexInMessage(),
                                    msgId, i));
                            i++;
                        }
                    }
                    // Holds source.getFrom(); its first address becomes the detail's sender, or
                    // null when the list is empty.
                    List<MailAddress> to = source.getFrom();
                    result.content = new MessageDetail(owner.accountId, msgId, source.getSubject(), entity.getHtml(), attachments, (to.isEmpty() ? null : to.get(0)));
                    // Saved before the handler message is sent, so the database holds the content
                    // when the result arrives. If the save throws, the Throwable catch leaves the
                    // already-set content in the result.
                    MailContentCache.saveContentToDb(result.content);
                }
            }
        } catch (IOException e) {
            result.errorCode = 1002;
        } catch (ImapException e) {
            result.errorCode = e.errorCode;
        } catch (Throwable e) {
            ex = e;
        }
        // Sent after every outcome, caught errors included.
        owner.handler.sendMessage(owner.handler.obtainMessage(1, result));
    }
}
