/*
 * Drives the middle view's scroll animation, reposting itself each frame while the scroller runs.
 * Once the scroller finishes, it turns the drawing cache off and settles an opening or closing
 * state into opened or closed.
 */
package com.syvafen.mail.widget;

class SlidingMenuScrollRunnable implements Runnable {
	final SlidingMenu slidingMenu;

	SlidingMenuScrollRunnable(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override
	public void run() {
		if (!slidingMenu.middleScroller.computeScrollOffset()) {
			slidingMenu.middleView.setDrawingCacheEnabled(false);
			switch (slidingMenu.middleState) {
			case OPENING:
				slidingMenu.middleState = SlidingMenuState.OPENED;
				break;
			case CLOSING:
				slidingMenu.middleState = SlidingMenuState.CLOSED;
				break;
			}
		} else {
			slidingMenu.updateMiddleViewOffset();
			slidingMenu.post(this);
		}
	}
}
