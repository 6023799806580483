package com.syvafen.mail.fragmentview;

import account.FolderChangeCallback;

class FolderRefreshListener implements FolderChangeCallback {

    final FolderListFragmentView folderFragment;

    FolderRefreshListener(FolderListFragmentView folderFragment) {
        this.folderFragment = folderFragment;
    }

    @Override
    public void onChanged(long folderId) {
        // This listener is one-shot: after refreshing for the current folder it unregisters
        // itself. Changes to other folders are ignored.
        if (this.folderFragment.currentFolder != null
                && this.folderFragment.currentFolder.getFolderId() == folderId) {
            this.folderFragment.refreshView();
            this.folderFragment.folderSettings.removeFolderListener(this);
        }
    }
}
