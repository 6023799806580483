/*
 * Rebuilds a stored message through the account mail cache. loadMail starts an asynchronous
 * content lookup, MailLoadCallback and MailFetchCallback wait for the content, and buildAndDeliver
 * combines it with the cached mail and reports to the LoadCallback. Each failure path calls
 * onFailed only when a callback is given.
 */
package com.syvafen.mail.helper;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import account.AccountMailCache;
import account.LocalAttachment;
import app.attachment2.UserContentCache;
import app.mail.model.AbstractMessage;
import app.mail.model.LoadMode;
import app.mail.model.MailMessage;
import app.mail.model.MessageDetail;
import app.mail.model.MessageInfo;

public final class MailDetailLoader {
    public static void loadMail(long accountId, long mailId, String msgId, LoadCallback callback) {
        // Zero ids pass the check. For example, accountId 3 with mailId -1 fails at once without
        // touching any cache.
        if ((accountId < 0L) || ((mailId < 0) || (TextUtils.isEmpty(msgId)))) {
            if (callback != null) {
                callback.onFailed();
            }

            return;
        }
        else {
            UserContentCache.getInstance(accountId).getContentAsync(msgId, new MailLoadCallback(callback, accountId, mailId));
            return;
        }

    }

    /**
     * Recipients and subject come from the cached mail, while body, signature and the
     * original-message fields come from message.
     */
    static void buildAndDeliver(long accountId, long mailId, String msgId, MessageDetail detail, MailMessage message, LoadCallback callback) {
        AccountMailCache mailCache = AccountMailCache.forAccount(accountId);
        AbstractMessage mail = mailCache.getMail(mailId, msgId);
        if (mail == null) {
            if (callback != null) {
                callback.onFailed();
            }

            return;
        }
        else {
            List<LocalAttachment> attachments = new ArrayList<>();
            for (MessageInfo info : detail.getAttachments()) {
                attachments.add(new LocalAttachment(info));
            }

            // The returned pair holds the new row id as a Long and the message id as a String;
            // null means sendMail produced nothing and becomes onFailed.
            Pair result = mailCache.sendMail(message.getRelativeType(), mailId, msgId, mail.getTo(), mail.getCc(), mail.getBcc(), mail.getSubject(), message.getContent(), message.getSignature(), message.isWithFooter(), attachments, LoadMode.Original, message.getRelativeMsgId(), message.getRelativeRawMsgId(), message.getOriginalFrom(), message.getOriginalTo(), message.getOriginalCc(), message.getOriginalBcc(), message.getOriginalSubject(), message.getOriginalDate(), message.getOriginalPlainText(), message.getOriginalRawHtml(), message.getAttachmentInfos());
            if (callback != null) {
                if (result != null) {
                    callback.onSucceeded(accountId, ((Long)result.first).longValue(), ((String)result.second));
                }
                else {
                    callback.onFailed();
                }

            }

            return;
        }

    }
}
