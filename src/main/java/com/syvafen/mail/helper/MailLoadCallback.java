/*
 * Receives the content lookup started by MailDetailLoader.loadMail. A null message fails at once.
 * Otherwise it asks MailContentCache for the detail, passing the From list of the cached header
 * when one exists, and then either delivers immediately or registers a MailFetchCallback to wait.
 */
package com.syvafen.mail.helper;

import java.util.List;

import app.attachment2.ContentCallback;
import app.attachment2.MailContentCache;
import app.attachment2.MsgIdHeaderCache;
import app.mail.model.MailMessage;
import app.mail.model.MessageDetail;
import app.mail.model.MessageHeader;

final class MailLoadCallback implements ContentCallback {
    final LoadCallback callback;
    final long accountId;
    final long mailId;

    MailLoadCallback(LoadCallback callback, long accountId, long mailId) {
        this.callback = callback;
        this.accountId = accountId;
        this.mailId = mailId;
    }

    @Override
    public void onContentLoaded(String msgId, MailMessage message) {
        List recipients = null;
        if (message == null) {
            if (callback != null) {
                callback.onFailed();
            }
            return;
        }

        MailContentCache contentCache = MailContentCache.getInstance(accountId);
        MessageHeader header = MsgIdHeaderCache.getInstance(accountId).getHeader(msgId);
        if (header != null) {
            // Without a header, recipients stays null for loadContent.
            recipients = header.getFrom();
        }

        MessageDetail detail = contentCache.loadContent(msgId, false, mailId, recipients);
        // With no detail yet, delivery moves to a MailFetchCallback, which reads its ids and
        // callback back from this object.
        if (detail == null) {
            contentCache.addContentListener(new MailFetchCallback(this, msgId, contentCache, message));
            return;
        }

        MailDetailLoader.buildAndDeliver(accountId, mailId, msgId, detail, message, callback);
    }
}
