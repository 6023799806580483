/*
 * Touch listener that claims every touch event on the view it is attached to.
 */
package com.syvafen.mail.widget;

import android.view.MotionEvent;
import android.view.View;

class TouchConsumeListener implements View.OnTouchListener
{
    final FlingLayout layout;

    TouchConsumeListener(FlingLayout layout)
    {
        this.layout = layout;
    }

    // 消费所有触摸事件
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Returning true for every event means the view's own onTouchEvent never receives these
        // touches.
        return true;
    }
}
