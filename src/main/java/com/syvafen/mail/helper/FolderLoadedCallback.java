/*
 * Waits on the mail content cache for the loader's origin message. Events for another account or
 * message id are ignored, and a match unregisters this listener. Success hands the detail on and
 * starts the full-message fetch. Failure passes null, which the loader reports as error code 4
 * before cancelling.
 */
package com.syvafen.mail.helper;

import app.attachment2.ContentListener;
import app.attachment2.MailContentCache;
import app.mail.model.MessageDetail;

class FolderLoadedCallback implements ContentListener {
    final MailDataLoader loader;
    final MailContentCache folderCache;
    		
    FolderLoadedCallback(MailDataLoader loader, MailContentCache folderCache) {
        this.loader = loader;
        this.folderCache = folderCache;
    }

    @Override
    public void onLoaded(long accountId, String msgId, MessageDetail detail) {
        if (accountId == this.loader.accountId && msgId.equals(this.loader.originMsgId)) {
            this.folderCache.removeContentListener(this);
            this.loader.onFolderLoaded(detail);
            this.loader.loadMessageDetail();
        }

    }

    @Override
    public void onFailed(long accountId, String msgId, int errorCode) {
        if (accountId == this.loader.accountId && msgId.equals(this.loader.originMsgId)) {
            this.folderCache.removeContentListener(this);
            this.loader.onFolderLoaded((MessageDetail)null);
        }

    }
}
