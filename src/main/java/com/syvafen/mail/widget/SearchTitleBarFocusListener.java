/*
 * Shows the fragment's clear button only when the search input gains focus while it holds text,
 * and hides the button when focus is lost.
 */
package com.syvafen.mail.widget;

import android.text.TextUtils;
import android.view.View;

/**
 * Shows the clear button only while the search input has focus and text.
 */
class SearchTitleBarFocusListener implements View.OnFocusChangeListener {

    final TitleBar4SearchFragment fragment;

    SearchTitleBarFocusListener(TitleBar4SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (TextUtils.isEmpty(fragment.searchInput.getText().toString())) {
                // INVISIBLE, unlike GONE, keeps the button's space, so the title bar layout does
                // not shift as the button appears and disappears.
                fragment.clearBtn.setVisibility(View.INVISIBLE);
            } else {
                fragment.clearBtn.setVisibility(View.VISIBLE);
            }
        } else {
            fragment.clearBtn.setVisibility(View.INVISIBLE);
        }

    }

}
