/*
 * Runnable that tells the user the network is unavailable with a toast and then stops the folder
 * list's refresh state, taking both the context and the list from the fragment it holds.
 */
package com.syvafen.mail.fragmentview;

import com.syvafen.mail.R;
import com.syvafen.mail.util.ToastHelper;

/**
 * 文件夹列表相关任务
 */

/** 网络错误提示 */  class FolderListNetworkErrorTask implements Runnable {
    final FolderListFragmentView fragment;
    FolderListNetworkErrorTask(FolderListFragmentView fragment) {this.fragment = fragment;}
    @Override public void run() {
        ToastHelper.showMessage(
                fragment.getContext().getString(R.string.network_not_available_error), true);
        fragment.listView.stopRefreshing();
    }
}
