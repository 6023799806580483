package com.syvafen.mail.widget;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * A class, that can be used as a TouchListener on any view. (e.g. a Button)
 * It cyclically runs a clickListener, emulating keyboard-like behaviour.
 * First click is fired immediately, next one after the initialDelay,
 * and subsequent ones after the repeatInterval.
 */
public class RepeatClickListener implements View.OnTouchListener {
    /**
     * Handler() binds to the looper of the constructing thread, so create this listener on the UI
     * thread.
     */
    Handler handler = new Handler();
    View pressedView;

    /** runnable for repeat click */
    private Runnable repeatRunnable = new RepeatClickRunnable(this);

    final int repeatInterval;

    private int initialDelay;
    final View.OnClickListener clickListener;

    /**
     * Constructor.
     *
     * @param delayInMillis interval in milliseconds for the long-click.
     * @param repeatIntervalInMillis interval in milliseconds for the repeated clicks.
     * @param clickListener listener to perform actions on long click.
     */
    public RepeatClickListener(int delayInMillis, int repeatIntervalInMillis,
            View.OnClickListener clickListener) {
        if (clickListener == null)
            throw new IllegalArgumentException("null runnable");
        if (delayInMillis < 0 || repeatIntervalInMillis < 0)
            throw new IllegalArgumentException("negative interval");

        this.initialDelay = delayInMillis;
        this.repeatInterval = repeatIntervalInMillis;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

        case MotionEvent.ACTION_DOWN:
            pressedView = v;
            handler.removeCallbacks(repeatRunnable);
            // Posting with pressedView as the token lets the up path cancel it with
            // removeCallbacksAndMessages.
            handler.postAtTime(repeatRunnable, pressedView, SystemClock.uptimeMillis()
                    + initialDelay);
            // The first click fires immediately, before the initial delay.
            clickListener.onClick(v);
            v.setPressed(true);
            return true;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
            // Cancels any pending repeat. Returning true consumes the up, so the view's own click
            // is not performed.
            handler.removeCallbacksAndMessages(pressedView);
            pressedView = null;
            v.setPressed(false);
            return true;

        default:
            break;
        }

        return false;
    }

}
