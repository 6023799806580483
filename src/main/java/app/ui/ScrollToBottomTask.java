/*
 * Scrolls the contact editor's scroller to its bottom; addRecipient posts it so the newly added
 * address is in view.
 */
package app.ui;

import android.view.View;

class ScrollToBottomTask implements Runnable {
    final ContactListFragment fragment;

    ScrollToBottomTask(ContactListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.editorScroller.fullScroll(View.FOCUS_DOWN);
    }
}
