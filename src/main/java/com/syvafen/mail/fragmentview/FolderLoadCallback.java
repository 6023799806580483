package com.syvafen.mail.fragmentview;

import account.FolderChangeListener;

class FolderLoadCallback implements FolderChangeListener {

    final FolderListFragmentView folderFragment;

    FolderLoadCallback(FolderListFragmentView folderFragment) {
        this.folderFragment = folderFragment;
    }

    @Override
    public void onChanged(long folderId) {
        // Changes are ignored when no folder is selected or the folder is not the current one.
        // This listener stays registered.
        if (this.folderFragment.currentFolder != null && this.folderFragment.currentFolder.getFolderId() == folderId) {
            this.folderFragment.refreshFolders();
        }
    }
}
