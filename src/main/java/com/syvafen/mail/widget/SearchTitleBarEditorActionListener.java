/*
 * Hides the soft keyboard from the fragment's search input when the IME search action fires.
 */
package com.syvafen.mail.widget;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.syvafen.mail.util.MailUiHelper;

/**
 * Hides the keyboard when the search action is triggered.
 */
class SearchTitleBarEditorActionListener implements TextView.OnEditorActionListener {

    final TitleBar4SearchFragment fragment;

    SearchTitleBarEditorActionListener(TitleBar4SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            MailUiHelper.hideKeyboard(fragment.getContext(), fragment.searchInput);
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs, including for the search action.
        return false;
    }
}
