package com.syvafen.mail.fragmentview;

import app.attachment.FolderSelectListener;

/** 文件夹选中回调 */
class FolderListSyncProgressListener implements FolderSelectListener {
    final FolderListFragmentView fragment;
    FolderListSyncProgressListener(FolderListFragmentView fragment) {this.fragment = fragment;}
    /**
     * Opens the folder, then slides the message list over the menus; both calls go through the
     * fragment's host.
     */
    @Override public void onFolderSelected(long accountId, long folderId) {
        fragment.host.switchAccountFolder(accountId, folderId);
        fragment.host.toggleBottomMenu(true);
    }
}
