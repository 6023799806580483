/*
 * Runnable that resizes the mail web view to a height reported by page script. If the web view
 * sits in a list, it moves the web view's own scroll offset into the list position.
 */
package com.syvafen.mail.widget;

import android.view.View;
import android.view.ViewGroup;

class KnowHeightRunnable implements Runnable
{
    final int height;

    final WebJsBridge bridge;

    KnowHeightRunnable(WebJsBridge bridge, int height)
    {
        this.bridge = bridge;
        this.height = height;
    }

    @Override
    public void run()
    {
        // The reported height is in density-independent pixels: height 400 at density 3 gives 1200
        // + 0.5, truncated to 1200 px.
        int realHeight = (int) ((bridge.webView.getContext().getResources().getDisplayMetrics().density
                * height) + 0.5f);
        ViewGroup.LayoutParams params = bridge.webView.getLayoutParams();
        // A view without layout params gets new ones with full parent width, so the height still
        // applies.
        if (params == null)
        {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realHeight);
        }
        else
        {
            params.height = realHeight;
        }
        bridge.webView.setLayoutParams(params);
        // Keeps the visible content in place while clearing the web view's scroll. If the first
        // child's top is -50 and scrollY is 200, the list row is set to top -250, and the web
        // view's vertical scroll goes back to 0.
        if (bridge.webView.listView != null)
        {
            int first = bridge.webView.listView.getFirstVisiblePosition();
            View firstView = bridge.webView.listView.getChildAt(0);
            int top = firstView == null ? 0 : firstView.getTop();
            bridge.webView.listView.setSelectionFromTop(first, top - bridge.webView.getScrollY());
            bridge.webView.scrollTo(bridge.webView.getScrollX(), 0);
        }
        bridge.webView.requestLayout();
    }
}
