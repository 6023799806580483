/*
 * Refreshes the attachment list of an already loaded message and posts the outcome to the cache's
 * handler as message 4. For an ImapMessage with a folder, it fetches the message structure and
 * merges the fetched parts into the current attachments with applyAccountOverrides. The merged
 * list is stored through updateAttachments, and a new MessageDetail copies every other field from
 * the old one.
 */
package app.attachment2;

import app.imap.ImapException;
import app.mail.parser.ImapMessageFetchHelper;
import app.mail.model.AbstractMessage;
import app.mail.model.Account;
import app.mail.model.ImapMessage;
import app.mail.model.ImapMessageRef;
import app.mail.model.MailFolder;
import app.mail.model.MailboxGroup;
import app.mail.model.MessageDetail;
import app.mail.model.MessageInfo;

import java.io.IOException;
import java.util.List;

class PageLoadTask implements Runnable {

    final MessageDetail attachment;
    final AbstractMessage source;
    final Account account;
    final MailFolder request;
    final MailContentCache owner;

    PageLoadTask(MailContentCache owner, MessageDetail attachment, AbstractMessage source, MailFolder request, Account account) {
        this.owner = owner;
        this.attachment = attachment;
        this.source = source;
        this.request = request;
        this.account = account;
    }

    @Override
    public void run() {
        // The entry starts with null content, which the handler receives for non-IMAP sources, a
        // null folder, a null response or a fetch error.
        ContentEntry resultFetch = new ContentEntry();
        resultFetch.msgId = this.attachment.getMsgId();
        resultFetch.content = null;
        Throwable error = null;

        try {
            if (this.source instanceof ImapMessage && this.request != null) {
                MessageDetail result = null;
                MailboxGroup response = ImapMessageFetchHelper.fetchMessage(this.account, this.request, ((ImapMessage) this.source).getImapUid(), this.attachment.getMsgId());
                // A null response leaves result null rather than reusing the old attachments.
                if (response != null) {
                    List<ImapMessageRef> attachments = response.getParts();
                    List<MessageInfo> merged = MailContentCache.applyAccountOverrides(this.attachment.getAttachments(), attachments);
                    MailContentCache.updateAttachments(this.owner.accountId, merged);
                    result = new MessageDetail(this.attachment.getAccountId(),
                        this.attachment.getMsgId(),
                        this.attachment.getSubject(),
                        this.attachment.getRawHtml(),
                        this.attachment.getQuotedHtml(),
                        this.attachment.getPlainTextWrap(),
                        this.attachment.getQuotOffsetWrap(),
                        this.attachment.getPlainTextNoWrap(),
                        this.attachment.getQuotOffsetNoWrap(),
                        merged,
                        this.attachment.getMoveModeLayout(),
                        this.attachment.getNonMoveModeLayout());
                }
                resultFetch.content = result;
            }
        } catch (IOException | ImapException fetchException) {
            // ignored
        } catch (Throwable exception) {
            error = exception;
        }

        // Since every exception above is caught, this message is sent in each case, and the
        // handler then clears the msgId from loadedMsgIds.
        this.owner.handler.sendMessage(this.owner.handler.obtainMessage(4, resultFetch));
    }
}
