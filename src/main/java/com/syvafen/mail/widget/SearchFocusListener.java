/*
 * Focus listener that shows the search clear button only while the input has focus and holds text.
 */
package com.syvafen.mail.widget;

import android.text.TextUtils;
import android.view.View;

class SearchFocusListener implements View.OnFocusChangeListener
{
    final SearchEditText searchEditText;

    SearchFocusListener(SearchEditText searchEditText)
    {
        this.searchEditText = searchEditText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (hasFocus)
        { // 只有EDIT聚焦并且输入框有字的时候才显示“清除”按钮
            if (TextUtils.isEmpty(searchEditText.searchInput.getText().toString()))
            {
                searchEditText.clearButton.setVisibility(View.INVISIBLE);
            }
            else
            {
                searchEditText.clearButton.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // Losing focus hides the button whatever the input holds.
            searchEditText.clearButton.setVisibility(View.INVISIBLE);
        }
    }
}
