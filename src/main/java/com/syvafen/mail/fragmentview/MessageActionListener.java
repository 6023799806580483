/*
 * Forwards every status event about a message to the message list view as a flag notice, keyed by
 * account id and message id. All five callbacks pass only the first flag, and the range callbacks
 * drop their second value. As a result, progress, stop, error and range reports look alike to the
 * view.
 */
package com.syvafen.mail.fragmentview;

import app.attachment2.StatusListener;

class MessageActionListener implements StatusListener {

    final MessageListFragmentView fragmentView;

    MessageActionListener(MessageListFragmentView fragmentView) {
        this.fragmentView = fragmentView;
    }

    @Override
    public void onProgress(long accountId, String msgId, int flag) {
        this.fragmentView.notifyMessageFlag(accountId, msgId, flag);
    }

    @Override
    public void onProgressRange(long accountId, String msgId, int flag, int flag1) {
        this.fragmentView.notifyMessageFlag(accountId, msgId, flag);
    }

    @Override
    public void onStop(long accountId, String msgId, int flag) {
        this.fragmentView.notifyMessageFlag(accountId, msgId, flag);
    }

    @Override
    public void onError(long accountId, String msgId, int flag) {
        this.fragmentView.notifyMessageFlag(accountId, msgId, flag);
    }

    @Override
    public void onStopRange(long accountId, String msgId, int flag, int flag1) {
        this.fragmentView.notifyMessageFlag(accountId, msgId, flag);
    }
}
