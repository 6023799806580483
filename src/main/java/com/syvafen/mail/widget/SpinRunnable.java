/*
 * Spinner step for CircularProgressDrawer: rotate, redraw, schedule the next step.
 */
package com.syvafen.mail.widget;

import android.view.View;

/**
 * 不确定进度时旋转进度图
 */
class SpinRunnable implements Runnable
{
    final CircularProgressDrawer drawer;

    private View view;

    public SpinRunnable(CircularProgressDrawer drawer, View view)
    {
        this.drawer = drawer;
        this.view = view;
    }

    @Override
    public void run()
    {
        if (drawer.indeterminate)
        {
            // Adds 20 degrees every 40 ms, so a full turn takes 18 steps, 720 ms.
            drawer.rotation = (drawer.rotation + 20) % 360;
            view.invalidate();
            // Removes any pending copy before posting, so at most one step is ever queued.
            view.removeCallbacks(this);
            view.postDelayed(this, 40);
        }

    }
}
