/*
 * Tells the message list view that a message changed once its content has loaded, so the view can
 * update it. Load failures are ignored and leave the view untouched.
 */
package com.syvafen.mail.fragmentview;

import app.attachment2.ContentListener;
import app.mail.model.MessageDetail;

class MessageSyncListener implements ContentListener {

    final MessageListFragmentView fragmentView;

    MessageSyncListener(MessageListFragmentView fragmentView) {
        this.fragmentView = fragmentView;
    }

    @Override
    public void onLoaded(long accountId, String msgId, MessageDetail detail) {
        this.fragmentView.notifyMessageChanged(accountId, msgId);
    }

    @Override
    public void onFailed(long accountId, String msgId, int errorCode) {

    }
}
