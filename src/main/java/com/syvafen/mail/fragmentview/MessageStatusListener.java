/*
 * Turns every message event from the account layer into one update notice for the message list
 * view, identified by account id and the header's message id. New, indexed, removed, changed,
 * flagged and retyped messages are handled alike. The extra type and flag arguments are dropped,
 * so the view learns only which message changed, not how.
 */
package com.syvafen.mail.fragmentview;

import account.MessageListener;
import app.mail.model.MessageHeader;

class MessageStatusListener implements MessageListener {

    final MessageListFragmentView fragmentView;

    MessageStatusListener(MessageListFragmentView fragmentView) {
        this.fragmentView = fragmentView;
    }

    @Override
    public void onMessage(long accountId, MessageHeader message) {
        this.fragmentView.notifyMessageUpdated(accountId, message.getMsgId());
    }

    @Override
    public void onMessageIndexed(long accountId, MessageHeader message, int messageType) {
        this.fragmentView.notifyMessageUpdated(accountId, message.getMsgId());
    }

    @Override
    public void onMessageRemoved(long accountId, MessageHeader message) {
        this.fragmentView.notifyMessageUpdated(accountId, message.getMsgId());
    }

    @Override
    public void onMessageChanged(long accountId, MessageHeader message) {
        this.fragmentView.notifyMessageUpdated(accountId, message.getMsgId());
    }

    @Override
    public void onMessageFlag(long accountId, MessageHeader message, boolean val) {
        this.fragmentView.notifyMessageUpdated(accountId, message.getMsgId());
    }

    @Override
    public void onMessageTyped(long accountId, MessageHeader message, int type) {
        this.fragmentView.notifyMessageUpdated(accountId, message.getMsgId());
    }
}
