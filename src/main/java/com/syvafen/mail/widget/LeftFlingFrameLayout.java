/*
 * Frame layout that detects a leftward swipe across its children and reports it through
 * OnLoadMoreListener.onLoadMore. onInterceptTouchEvent takes over the gesture once a move goes
 * left, farther than the paging touch slop and more horizontally than vertically. onTouchEvent
 * then tracks the pointer and, on release, checks the whole displacement from the down point again
 * before calling the listener. The intercepting flag connects the two methods.
 */
package com.syvafen.mail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.syvafen.mail.util.AppLogger;

public class LeftFlingFrameLayout extends FrameLayout {

	/**
	 * The paging touch slop from ViewConfiguration, already scaled for screen density.
	 */
	private final float touchSlop;
	private float lastX, lastY;
	private float downX, downY;
	private boolean intercepting = false;
	private OnLoadMoreListener listener;

	public LeftFlingFrameLayout(Context context) {
		super(context);
		final ViewConfiguration configuration = ViewConfiguration
				.get(context);
		touchSlop = configuration.getScaledPagingTouchSlop();
	}

	public LeftFlingFrameLayout(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		final ViewConfiguration configuration = ViewConfiguration
				.get(context);
		touchSlop = configuration.getScaledPagingTouchSlop();
	}

	public LeftFlingFrameLayout(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final ViewConfiguration configuration = ViewConfiguration
				.get(context);
		touchSlop = configuration.getScaledPagingTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		intercepting = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// lastX is not updated on moves here, so until interception each move is measured from
			// the down point.
			lastX = downX = ev.getX();
			lastY = downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float x = ev.getX();
			final float y = ev.getY();
			final float dx = x - lastX;
			final float dy = y - lastY;
			final float distanceX = Math.abs(dx);
			final float distanceY = Math.abs(dy);

			// For example, with a slop of 16, down at x=200 and a move to x=180 at the same y
			// gives dx=-20: more than the slop, more than dy=0, and negative, so the gesture is
			// intercepted.
			if (distanceX > touchSlop && distanceX > distanceY && dx < 0) {
				intercepting = true;
			}
			break;
		}
		return intercepting;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean rst = false;
		// Events this view has not intercepted get FrameLayout's default handling.
		if (!intercepting) {
			rst = super.onTouchEvent(ev);
		} else {
			lastX = ev.getX();
			lastY = ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
				// Measured from downX, so a swipe that goes left and then comes back right of its
				// start point does not fire.
				final float dx = lastX - downX;
				final float dy = lastY - downY;
				final float distanceX = Math.abs(dx);
				final float distanceY = Math.abs(dy);
				if (distanceX > touchSlop && distanceX > distanceY && dx < 0) {
					AppLogger.logInfo("left fling", "left fling fire");
					if(null!=listener){
						listener.onLoadMore();
					}
				}
				break;
			}
			// Once intercepting, every event is consumed, whether or not the listener fires.
			rst = true;
		}
		return rst;
	}

	public void setOnLeftFlingListener(OnLoadMoreListener listener) {
		this.listener = listener;
	}
}
