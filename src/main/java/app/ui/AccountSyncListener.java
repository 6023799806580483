/*
 * Forwards each successful content load to the search fragment, keyed by account id and message
 * id. The loaded detail object itself is not passed on.
 */
package app.ui;

import app.attachment2.ContentListener;
import app.mail.model.MessageDetail;

/** Updates the fragment's results when a message's content has loaded. */
class AccountSyncListener implements ContentListener {
    final SearchFragment fragment;

    AccountSyncListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(long accountId, String msgId, MessageDetail detail) {
        fragment.updateMessage(accountId, msgId);
    }

    /**
     * Failures are dropped, so the fragment gets no call and keeps what it already shows for that
     * message.
     */
    @Override
    public void onFailed(long accountId, String msgId, int errorCode) {
    }
}
