/*
 * Quintic ease-out curve for sliding menu scrolling; e.g. input 0.5 gives (0.5 - 1)^5 + 1 =
 * 0.96875.
 */
package com.syvafen.mail.widget;

import android.view.animation.Interpolator;

class SlidingMenuScrollInterpolator implements Interpolator {
	final SlidingMenu slidingMenu;

	SlidingMenuScrollInterpolator(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override
	public float getInterpolation(float input) {// 缓动效果
		input -= 1.0F;
		return (float) Math.pow(input, 5.0F) + 1.0F;
	}
}
