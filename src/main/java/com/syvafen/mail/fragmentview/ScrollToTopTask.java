/*
 * Scrolls the folder list back to its first row when run; the jump is immediate, not animated.
 */
package com.syvafen.mail.fragmentview;

class ScrollToTopTask implements Runnable {

    final FolderListFragmentView folderFragment;

    ScrollToTopTask(FolderListFragmentView folderFragment) {
        this.folderFragment = folderFragment;
    }

    @Override
    public void run() {
        this.folderFragment.listView.setSelection(0);
    }
}
