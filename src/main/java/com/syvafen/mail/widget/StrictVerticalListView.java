package com.syvafen.mail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A list view that intercepts a move only when it is mainly vertical, leaving
 * horizontal swipes alone.
 */
public class StrictVerticalListView extends ListView {

	/**
	 * Down position of the current gesture, the origin for deciding its direction.
	 */
	private float downX = 0;
	private float downY = 0;
	/**
	 * Null until the gesture's direction is decided. Reset on every ACTION_DOWN, then fixed for
	 * the rest of the gesture.
	 */
	private Boolean verticalDecision;

	/**
	 * Constructs a list view.
	 * 
	 * @param context
	 *            The context.
	 * @param attrs
	 *            The attributes of the XML list tag.
	 * @param defStyle
	 *            The default style to apply to this list.
	 */
	public StrictVerticalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Constructs a list view.
	 * 
	 * @param context
	 *            The context.
	 * @param attrs
	 *            The attributes of the XML list tag.
	 */
	public StrictVerticalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Constructs a list view.
	 * 
	 * @param context
	 *            The context.
	 */
	public StrictVerticalListView(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {

			case (MotionEvent.ACTION_DOWN):
				this.downX = ev.getX();
				this.downY = ev.getY();
				this.verticalDecision = null;
				intercept = super.onInterceptTouchEvent(ev);
				break;

			case (MotionEvent.ACTION_MOVE):

				// Once decided, later moves reuse the decision without asking ListView again.
				if (this.verticalDecision != null) {
					intercept = this.verticalDecision;
				} else {

					final float x = ev.getX();
					final float y = ev.getY();
					final float xDiff = (x - this.downX) < 0 ? -(x - this.downX) : (x - this.downX);
					final float yDiff = (y - this.downY) < 0 ? -(y - this.downY) : (y - this.downY);
					final float touchSlop = 1.0F * ViewConfiguration.get(getContext()).getScaledTouchSlop();

					// Decide once the pointer has moved beyond the touch slop.
					if ((xDiff * xDiff + yDiff * yDiff) > (touchSlop * touchSlop)) {
						// The direction is vertical when yDiff exceeds xDiff; a pure vertical move
						// gives Infinity, still vertical. An exact diagonal counts as horizontal.
						if (yDiff / xDiff > 1) {
							this.verticalDecision = true;
						} else {
							this.verticalDecision = false;
						}
					}

					// ListView still sees undecided moves so its own tracking stays current, but
					// its answer is ignored.
					super.onInterceptTouchEvent(ev);
					intercept = this.verticalDecision == null ? false : this.verticalDecision;
				}

				break;

			default:
				// UP, CANCEL and pointer events keep ListView's own handling.
				intercept = super.onInterceptTouchEvent(ev);

		}

		return intercept;

	}
}
