/*
 * Reacts after each edit of the search input by showing the clear button when there is text and
 * passing the new text to the search listener. Only afterTextChanged does any work.
 */
package com.syvafen.mail.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * Updates the clear button and forwards the search text on every change.
 */
class SearchTitleBarTextWatcher implements TextWatcher {

    final TitleBar4SearchFragment fragment;

    SearchTitleBarTextWatcher(TitleBar4SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // While the fragment is restoring its state the whole update is skipped, so restored text
        // neither toggles the button nor starts a search.
        if (!fragment.restoringState) {
            if (TextUtils.isEmpty(fragment.searchInput.getText().toString())) {
                fragment.clearBtn.setVisibility(View.INVISIBLE);
            } else {
                fragment.clearBtn.setVisibility(View.VISIBLE);
            }

            // Notify the listener of the query change
            fragment.searchListener.applySearchText(s.toString());
        }
    }

}
