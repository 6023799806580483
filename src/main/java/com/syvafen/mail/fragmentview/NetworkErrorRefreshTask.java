/*
 * Posted by refreshFromServer when no network is available. It shows an error toast, stops the
 * list's pull spinner and the title bar indicator, and picks the loading, empty or list view
 * again.
 */
package com.syvafen.mail.fragmentview;

import com.syvafen.mail.R;
import com.syvafen.mail.util.ToastHelper;

class NetworkErrorRefreshTask implements Runnable {

    final MessageListFragmentView fragment;

    NetworkErrorRefreshTask(MessageListFragmentView fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ToastHelper.showMessage(fragment.getContext().getString(R.string.network_not_available_error), true);
        fragment.messageList.stopRefreshing();
        fragment.titleBar.onPause();
        fragment.updateVisibility();
    }
}
