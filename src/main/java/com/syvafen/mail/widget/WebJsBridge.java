/*
 * Methods that page script in the mail web view calls. Each either logs directly or posts a
 * runnable so the work on the web view runs on the UI thread, where view changes must happen.
 */
package com.syvafen.mail.widget;

import android.webkit.JavascriptInterface;

import com.syvafen.mail.util.AppLogger;

class WebJsBridge
{
    final MailContentWebView webView;

    WebJsBridge(MailContentWebView webView)
    {
        this.webView = webView;
    }

    /**
     * 日志调试
     */
    @JavascriptInterface
    public void showLog(String tag, String message)
    {
        AppLogger.logInfo(tag, message);
    }

    @JavascriptInterface
    public void loadOk()
    {
        // Posts with zero delay just to move the work onto the UI thread.
        webView.postDelayed(new LoadOkRunnable(this), 0l);
    }

    @JavascriptInterface
    public void knowHeight(int height)
    {
        // The resize runs about 100 ms later, on the UI thread, through KnowHeightRunnable.
        webView.postDelayed(new KnowHeightRunnable(this, height), 100l);
    }

    @JavascriptInterface
    public void onReferenceClicked(boolean isMailDetail)
    {
        // Clicks reported with isMailDetail false are ignored.
        if (isMailDetail)
        {
            webView.post(new ReferenceClickRunnable(this));
        }
    }
}
