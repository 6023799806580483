/*
 * Reloads the message list on any removal report, but only once a folder is shown; the removed
 * account and folder ids are not compared.
 */
package com.syvafen.mail.fragmentview;

import account.RemovedListener;

class MessageListChangeListener implements RemovedListener {

    final MessageListFragmentView fragmentView;

    MessageListChangeListener(MessageListFragmentView fragmentView) {
        this.fragmentView = fragmentView;
    }

    @Override
    public void onRemoved(long accountId, long folderId) {
        if (this.fragmentView.currFolder != null) {
            this.fragmentView.reloadMessages();
        }
    }
}
