/*
 * Receives the asynchronously fetched full message for the loader, passes it to the listener, and
 * then signals that the whole load is complete.
 */
package com.syvafen.mail.helper;

import app.attachment2.ContentCallback;
import app.mail.model.MailMessage;

class DetailLoadedCallback implements ContentCallback {
    final MailDataLoader loader;
	
    DetailLoadedCallback(MailDataLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onContentLoaded(String msgId, MailMessage message) {
        this.loader.onDetailLoaded(message);
        this.loader.notifyLoadComplete();
    }
}
