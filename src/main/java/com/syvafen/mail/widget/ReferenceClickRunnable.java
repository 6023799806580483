/*
 * Runnable that records a reference-click statistics event for the mail detail view.
 */
package com.syvafen.mail.widget;

import com.syvafen.mail.util.PushStatistics;

class ReferenceClickRunnable implements Runnable
{
    final WebJsBridge bridge;

    ReferenceClickRunnable(WebJsBridge bridge)
    {
        this.bridge = bridge;
    }

    @Override
    public void run()
    {
        PushStatistics.recordEvent("mail_detail_click_reference");
    }
}
