/*
 * One-shot content listener that MailLoadCallback registers when no detail is loaded yet. It
 * ignores events for other accounts or message ids. On the first matching event it unregisters
 * itself, then either delivers through MailDetailLoader.buildAndDeliver or reports failure.
 */
package com.syvafen.mail.helper;

import app.attachment2.ContentListener;
import app.attachment2.MailContentCache;
import app.mail.model.MailMessage;
import app.mail.model.MessageDetail;

class MailFetchCallback implements ContentListener {
    final MailLoadCallback parent;
    final String fetchKey;
    final MailContentCache fetcher;
    /**
     * Holds the MailMessage from onContentLoaded, which is passed on to buildAndDeliver.
     */
    final MailMessage callback;

    MailFetchCallback(MailLoadCallback parent, String fetchKey, MailContentCache fetcher,
                      MailMessage callback) {
        this.parent = parent;
        this.fetchKey = fetchKey;
        this.fetcher = fetcher;
        this.callback = callback;
    }

    @Override
    public void onLoaded(long accountId, String msgId, MessageDetail detail) {
        if(parent.accountId == accountId && this.fetchKey.equals(msgId)) {
            // Removed before handling, so this listener acts on at most one matching event.
            this.fetcher.removeContentListener(this);
            if(detail == null) {
                if(this.parent.callback != null) {
                    this.parent.callback.onFailed();
                }
            } else {
                MailDetailLoader.buildAndDeliver(this.parent.accountId, this.parent.mailId, this.fetchKey, detail, this.callback, this.parent.callback);
            }
        }
    }
    @Override
    public void onFailed(long accountId, String msgKey, int reason) {
        if(parent.accountId == accountId && this.fetchKey.equals(msgKey)) {
            this.fetcher.removeContentListener(this);
            if(this.parent.callback != null) {
                this.parent.callback.onFailed();
            }
        }
    }
}
