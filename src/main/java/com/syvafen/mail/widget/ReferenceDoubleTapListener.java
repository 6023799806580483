/*
 * Gesture listener that handles double taps on the mail web view and does nothing else.
 */
package com.syvafen.mail.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ReferenceDoubleTapListener extends GestureDetector.SimpleOnGestureListener
{
    final MailContentWebView webView;

    ReferenceDoubleTapListener(MailContentWebView webView)
    {
        super();
        this.webView = webView;
    }

    /**
     * 消费双击事件
     */
    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        // Returning true reports the double tap as handled.
        return true;
    }

}
