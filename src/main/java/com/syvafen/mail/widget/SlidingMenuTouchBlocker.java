/*
 * Touch listener that consumes every touch event, so the attached view never handles touches
 * itself.
 */
package com.syvafen.mail.widget;

import android.view.MotionEvent;
import android.view.View;

class SlidingMenuTouchBlocker implements View.OnTouchListener {
	final SlidingMenu slidingMenu;

	SlidingMenuTouchBlocker(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
