/*
 * Editor-action listener that hides the soft keyboard when the search action fires.
 */
package com.syvafen.mail.widget;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.syvafen.mail.util.MailUiHelper;

class SearchEditorActionListener implements TextView.OnEditorActionListener
{
    final SearchEditText searchEditText;

    SearchEditorActionListener(SearchEditText searchEditText)
    {
        this.searchEditText = searchEditText;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        if (actionId == EditorInfo.IME_ACTION_SEARCH)
        {
            MailUiHelper.hideKeyboard(searchEditText.getContext(), searchEditText.searchInput);
        }
        // Returns false for every action, so the action is never marked as consumed and normal
        // handling continues.
        return false;
    }
}
