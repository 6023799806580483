/*
 * Repeats the owner's click while a view stays pressed, rescheduling itself every repeatInterval
 * milliseconds under the pressed view as token.
 */
package com.syvafen.mail.widget;

import android.os.SystemClock;

class RepeatClickRunnable implements Runnable {

    final RepeatClickListener owner;

    RepeatClickRunnable(RepeatClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if ((owner.pressedView != null)) {
            // Removing first keeps at most one pending repeat; the view token lets ACTION_UP
            // cancel it.
            owner.handler.removeCallbacksAndMessages(owner.pressedView);
            owner.handler.postAtTime(this, owner.pressedView, SystemClock.uptimeMillis()
                    + owner.repeatInterval);
            owner.clickListener.onClick(owner.pressedView);
        }
    }
}
