/*
 * Text watcher that shows the clear button whenever the search input holds text and passes every
 * new text on to the search view's listener.
 */
package com.syvafen.mail.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher
{
    final SearchEditText searchEditText;

    SearchTextWatcher(SearchEditText searchEditText)
    {
        this.searchEditText = searchEditText;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Empty text, including text emptied by the clear button, hides the button; any other text
        // shows it.
        if (TextUtils.isEmpty(searchEditText.searchInput.getText().toString()))
        { // 完全清空输入框的时候去掉“清除”按钮
            searchEditText.clearButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            searchEditText.clearButton.setVisibility(View.VISIBLE);
        }

        // The listener is optional. When set, it gets the full current text after every edit,
        // including an empty string.
        if (searchEditText.listener != null)
        {
            searchEditText.listener.onTextSelected(s.toString());
        }
    }
}
