package com.syvafen.mail.helper;

import app.attachment2.AttachmentInfo;
import app.attachment2.StatusListener;
import app.mail.model.MessageInfo;

import java.util.Iterator;

/**
 * Listen to inline image downloads and pass them on to MailContentLoader.
 */
class InlineImageListener implements StatusListener {
    final MailContentLoader owner;

    InlineImageListener(MailContentLoader owner) {
        this.owner = owner;
    }

    @Override public void onProgress(long accountId, String mailId, int attachmentId) {
        // we only care about if it stopped
    }

    @Override public void onProgressRange(long accountId, String mailId, int attachmentId, int progress) {
        // we only care about if it stopped
    }

    /**
     * Only a stop counts as success. Errors and range stops resolve the attachment without a path,
     * so its cid reference stays unchanged.
     */
    @Override public void onStop(long accountId, String mailId, int attachmentId) {
        // we only care about inline attachments for this message
        if ((accountId == owner.accountId) && (mailId.equals(owner.msgId))) {
            resolveAttachment(mailId, attachmentId, true);
        }
    }

    @Override public void onError(long accountId, String mailId, int attachmentId) {
        // we only care about inline attachments for this message
        if ((accountId == owner.accountId) && (mailId.equals(owner.msgId))) {
            resolveAttachment(mailId, attachmentId, false);
        }
    }

    @Override public void onStopRange(long accountId, String mailId, int attachmentId, int progress) {
        // we only care about inline attachments for this message
        if ((accountId == owner.accountId) && (mailId.equals(owner.msgId))) {
            resolveAttachment(mailId, attachmentId, false);
        }
    }

    private void resolveAttachment(String msgId, int attachId, boolean success) {
        // run through our list of pending attachments and if it's the one this is associated with, remove it
        for (Iterator<MessageInfo> iter = owner.missingInlineAttachments.iterator(); iter.hasNext(); ) {
            MessageInfo mai = iter.next();

            if (mai.getIdInMail() == attachId) {
                if (success) {
                    // put the file into our map so we can replace the cid
                    AttachmentInfo info = owner.attachmentCache.getFileInfo(msgId, attachId);

                    // If the cache has no file info after the stop, the attachment is still
                    // resolved, just without a path.
                    if (info != null) {
                        owner.cidPathMap.put(mai.getContentId(), info.fileName);
                    }
                }

                iter.remove();

                break;
            }
        }

        // check to see if there are any more left, and if not, we're all done
        if (owner.missingInlineAttachments.isEmpty()) {
            owner.inlineLoadDone.set(true);
            owner.attachmentCache.removeAttachmentListener(this);
        }
    }
}
