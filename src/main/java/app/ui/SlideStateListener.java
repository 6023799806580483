/*
 * Resolves the search fragment's searchInfo from the popup's outcome: undo cancels it and confirm
 * commits it. Either call does nothing when no operation is pending.
 */
package app.ui;

import com.syvafen.mail.widget.UndoActionListener;

/**
 * Forwards undo actions to the pending operation.
 */
class SlideStateListener implements UndoActionListener {
    final SearchFragment fragment;

    SlideStateListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUndo() {
        if (fragment.searchInfo != null) {
            fragment.searchInfo.cancel();
        }
    }
    
    @Override
    public void onConfirm() {
        if (fragment.searchInfo != null) {
            fragment.searchInfo.commit();
        }
    }
}
