/*
 * Posted by loadMoreMessages when no network is available. It shows an error toast, puts the
 * footer back into its has-more state so the user can retry, and picks the loading, empty or list
 * view again.
 */
package com.syvafen.mail.fragmentview;

import com.syvafen.mail.R;
import com.syvafen.mail.util.ToastHelper;

class NetworkErrorLoadMoreTask implements Runnable {

    final MessageListFragmentView fragment;

    NetworkErrorLoadMoreTask(MessageListFragmentView fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ToastHelper.showMessage(fragment.getContext().getString(R.string.network_not_available_error), true);
        fragment.loadMoreFooter.setHasMore(true);
        fragment.updateVisibility();
    }
}
