/*
 * Drives the top view's scroll animation, reposting itself each frame until the scroller finishes.
 * It then turns the drawing cache off and settles the top state.
 */
package com.syvafen.mail.widget;

class SlidingMenuSettleRunnable implements Runnable {
	final SlidingMenu slidingMenu;

	SlidingMenuSettleRunnable(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override
	public void run() {
		if (!slidingMenu.topScroller.computeScrollOffset()) {
			slidingMenu.topView.setDrawingCacheEnabled(false);
			switch (slidingMenu.topState) {
			case OPENING:
				slidingMenu.topState = SlidingMenuState.OPENED;
				break;
			case CLOSING:
				slidingMenu.topState = SlidingMenuState.CLOSED;
				// Closing the top layer also moves the middle view back by its accumulated offset,
				// marks the middle layer closed and redraws.
				slidingMenu.middleView.offsetLeftAndRight(-slidingMenu.middleViewOffset);
				slidingMenu.middleViewOffset = 0;
				slidingMenu.middleState = SlidingMenuState.CLOSED;
				slidingMenu.invalidate();
				break;
			}
		} else {
			slidingMenu.updateTopViewOffset();
			slidingMenu.post(this);
		}
	}
}
