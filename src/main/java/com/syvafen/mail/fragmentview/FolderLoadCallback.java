package com.syvafen.mail.fragmentview;

import account.FolderChangeListener;

class FolderLoadCallback implements FolderChangeListener {

    final FolderListFragmentView folderFragment;

    FolderLoadCallback(FolderListFragmentView folderFragment) {
        this.folderFragment = folderFragment;
    }

    @Override
    public void onChanged(long accountId) {
        // Changes are ignored when no folder is selected or the account is not the current folder's.
        // This listener stays registered.
        if (this.folderFragment.currentFolder != null && this.folderFragment.currentFolder.getAccountId() == accountId) {
            this.folderFragment.refreshFolders();
        }
    }
}
