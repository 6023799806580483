/*
 * Touch listener that consumes every touch event it receives, so the attached view's own touch
 * handling never runs.
 */
package com.syvafen.mail.widget;

import android.view.MotionEvent;
import android.view.View;

class SlidingMenuContentTouchBlocker implements View.OnTouchListener {
	final SlidingMenu slidingMenu;

	SlidingMenuContentTouchBlocker(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
