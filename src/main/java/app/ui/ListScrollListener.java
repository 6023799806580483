/*
 * Hides the soft keyboard as soon as a list it listens to leaves the idle scroll state, that is,
 * while touch-scrolling or flinging. Scroll position changes are ignored.
 */
package app.ui;

import android.widget.AbsListView;

import com.syvafen.mail.util.MailUiHelper;

class ListScrollListener implements AbsListView.OnScrollListener {
    final ContactListFragment fragment;

    ListScrollListener(ContactListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any state but idle hides the keyboard.
        if (scrollState != SCROLL_STATE_IDLE) {
            MailUiHelper.hideKeyboard(fragment.getActivity(), view);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Do nothing.
    }
}
