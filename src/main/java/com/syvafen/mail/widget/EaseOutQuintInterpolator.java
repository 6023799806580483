/*
 * Ease-out interpolator f(t) = (t - 1)^5 + 1: fast at the start, flattening towards 1.
 */
package com.syvafen.mail.widget;

import android.view.animation.Interpolator;

/**
 * 五次方缓出插值器
 */
class EaseOutQuintInterpolator implements Interpolator
{
    final MessageListFrameLayout layout;

    EaseOutQuintInterpolator(MessageListFrameLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public float getInterpolation(float input)
    {
        // f(0) = 0 and f(1) = 1; halfway, f(0.5) = 1 - 0.03125 = 0.96875, so almost all movement
        // happens early.
        return (float) Math.pow((input - 1.0f), 5d) + 1.0f;
    }
}
