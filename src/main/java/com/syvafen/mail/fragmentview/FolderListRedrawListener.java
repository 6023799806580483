/*
 * Redraws the folder list on any removal reported by the account layer; the account and folder ids
 * are not checked.
 */
package com.syvafen.mail.fragmentview;

import account.RemovedListener;

class FolderListRedrawListener implements RemovedListener {

    final FolderListFragmentView folderFragment;

    FolderListRedrawListener(FolderListFragmentView folderFragment) {
        this.folderFragment = folderFragment;
    }

    @Override
    public void onRemoved(long accountId, long folderId) {
        this.folderFragment.adapter.notifyDataSetChanged();
    }
}
