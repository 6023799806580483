/*
 * Account-event callback that ignores the account id and asks the message list to redo its
 * refresh, but only while a folder is bound.
 */
package com.syvafen.mail.fragmentview;

import account.IdCallback;

class FolderChangeListener implements IdCallback {

    final MessageListFragmentView fragment;

    FolderChangeListener(MessageListFragmentView fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAccountEvent(long accountId) {
        if (fragment.currFolder != null) {
            fragment.refreshContent();
        }
    }
}
