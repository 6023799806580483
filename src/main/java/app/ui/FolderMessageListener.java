/*
 * Relays every message event from the account layer to the search fragment as a refresh of that
 * one message, identified by account id and the header's message id. This covers flag changes, new
 * messages, indexing, type changes, removals and other changes. The extra values (the flag value,
 * count and type) are ignored; only the message's identity is used.
 */
package app.ui;

import account.MessageListener;
import app.mail.model.MessageHeader;

/** Listener for email update. */
class FolderMessageListener implements MessageListener {
    final SearchFragment fragment;

    FolderMessageListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMessageFlag(long accountId, MessageHeader header, boolean value) {
        fragment.refreshMessage(accountId, header.getMsgId());
    }

    @Override
    public void onMessage(long accountId, MessageHeader header) {
        fragment.refreshMessage(accountId, header.getMsgId());
    }

    @Override
    public void onMessageIndexed(long accountId, MessageHeader header, int count) {
        fragment.refreshMessage(accountId, header.getMsgId());
    }

    @Override
    public void onMessageTyped(long accountId, MessageHeader header, int type) {
        fragment.refreshMessage(accountId, header.getMsgId());
    }

    @Override
    public void onMessageRemoved(long accountId, MessageHeader header) {
        fragment.refreshMessage(accountId, header.getMsgId());
    }

    @Override
    public void onMessageChanged(long accountId, MessageHeader header) {
        fragment.refreshMessage(accountId, header.getMsgId());
    }
}
