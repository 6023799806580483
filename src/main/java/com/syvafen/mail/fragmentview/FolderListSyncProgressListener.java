package com.syvafen.mail.fragmentview;

import app.attachment.FolderSelectListener;

/** 文件夹选中回调 */
class FolderListSyncProgressListener implements FolderSelectListener {
    final FolderListFragmentView fragment;
    FolderListSyncProgressListener(FolderListFragmentView fragment) {this.fragment = fragment;}
    /**
     * Opens the folder before selecting the home tab; both calls go through the fragment's host.
     */
    @Override public void onFolderSelected(long accountId, long folderId) {
        fragment.host.openFolder(accountId, folderId);
        fragment.host.setHomeTabSelected(true);
    }
}
