/*
 * Runnable that ends the loading phase of the mail web view.
 */
package com.syvafen.mail.widget;

import android.view.View;

class LoadOkRunnable implements Runnable
{
    final WebJsBridge bridge;

    LoadOkRunnable(WebJsBridge bridge)
    {
        this.bridge = bridge;
    }

    @Override
    public void run()
    {
        // The loading view is hidden and then cleared, so later runs skip this step.
        if (bridge.webView.loadingView != null)
        {
            bridge.webView.loadingView.setVisibility(View.GONE);
            bridge.webView.loadingView = null;
        }
        // Turns network image loading on, which allows remote images to load from this point on.
        bridge.webView.getSettings().setBlockNetworkImage(false);
    }
}
