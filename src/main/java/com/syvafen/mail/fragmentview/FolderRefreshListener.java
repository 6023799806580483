package com.syvafen.mail.fragmentview;

import account.FolderChangeCallback;

class FolderRefreshListener implements FolderChangeCallback {

    final FolderListFragmentView folderFragment;

    FolderRefreshListener(FolderListFragmentView folderFragment) {
        this.folderFragment = folderFragment;
    }

    @Override
    public void onChanged(long accountId) {
        // This listener is one-shot: after refreshing for the current folder it unregisters
        // itself. Changes to other accounts are ignored.
        if (this.folderFragment.currentFolder != null
                && this.folderFragment.currentFolder.getAccountId() == accountId) {
            this.folderFragment.refreshView();
            this.folderFragment.folderSettings.removeFolderListener(this);
        }
    }
}
