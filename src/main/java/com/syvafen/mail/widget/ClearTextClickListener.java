/*
 * Click handler that empties the search input of the linked SearchEditText.
 */
package com.syvafen.mail.widget;

import android.view.View;

/**
 * 清除按钮的点击事件
 */
class ClearTextClickListener implements View.OnClickListener
{
    final SearchEditText searchEditText;

    ClearTextClickListener(SearchEditText searchEditText)
    {
        this.searchEditText = searchEditText;
    }

    @Override
    public void onClick(View v)
    {
        // Setting empty text counts as an edit, so the input's text watchers and listeners see an
        // empty string.
        searchEditText.searchInput.setText("");
    }
}
