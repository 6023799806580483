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
        // 0 is AbsListView.SCROLL_STATE_IDLE; any other state hides the keyboard.
        if (scrollState != 0) {
            MailUiHelper.hideKeyboard(fragment.getActivity(), view);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Do nothing.
    }
}
