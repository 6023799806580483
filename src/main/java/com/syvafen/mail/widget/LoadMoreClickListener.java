/*
 * Click handler that asks the linked footer to load more items.
 */
package com.syvafen.mail.widget;

import android.view.View;

/**
 * 点击更多的监听器
 */
class LoadMoreClickListener implements View.OnClickListener
{
    final LoadMoreFooterView footer;

    LoadMoreClickListener(LoadMoreFooterView footer)
    {
        this.footer = footer;
    }

    @Override
    public void onClick(View v)
    {
        // Passes true to loadMore on every click.
        footer.loadMore(true);
    }
}
