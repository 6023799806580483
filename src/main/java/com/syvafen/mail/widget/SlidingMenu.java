package com.syvafen.mail.widget;

import com.syvafen.mail.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;
import com.syvafen.mail.util.AppLogger;

/**
 * Three stacked children that slide horizontally. The top view covers everything and slides right
 * to show the middle and bottom views. The middle view can then slide right to show the bottom
 * view. The middle view opens only while the top view is opened.
 */
public final class SlidingMenu extends ViewGroup {
	public static final String TAG = SlidingMenu.class.getName();

	final View topView;
	final View middleView;
	private final View bottomView;

	private final Paint overlayPaint;

	private final Interpolator interpolator;

	/** The Scroller used to scroll values for top view. */
	final Scroller topScroller;
	/** The Scroller used to scroll value for middle view. */
	final Scroller middleScroller;

	/**
	 * Each child keeps its own state. The middle view is expected to be CLOSED whenever the top
	 * view is not OPENED.
	 */
	SlidingMenuState topState;
	SlidingMenuState middleState;

	private final Runnable topViewAnimator;
	private final Runnable middleViewAnimator;

	/**
	 * Records the easting where the current drag started. Set in the
	 * "ACTION_DOWN" and "ACTION_POINTER_UP" events.
	 */
	private float initialTouchX;
	/**
	 * Records the easting from the last motion event. Set in the
	 * "ACTION_DOWN", "ACTION_MOVE" and "ACTION_POINTER_UP" events.
	 */
	private float lastTouchX;
	/**
	 * Records the northing from the last motion event. Set in the
	 * "ACTION_DOWN", "ACTION_MOVE" and "ACTION_POINTER_UP" events.
	 */
	private float lastTouchY;

	/**
	 * Rightward shift of each view from its laid-out position: 0 when closed, the matching max
	 * scroll offset when opened.
	 */
	private int topViewOffset;
	int middleViewOffset;

	/**
	 * Identifier of the active pointer. It is used to find the appropriate
	 * position and capture information to continue a drag or fling.
	 */
	private int activePointerId;
	/**
	 * Whether the rest of the current gesture is no longer intercepted. It is
	 * cleared in the "ACTION_DOWN" event.
	 */
	private boolean interceptDisabled;
	/** Used to distinguish a tap from a scroll. */
	private final int touchSlop;
	/** The minimum distance to fling the sliding menu. */
	private final int minSwipeDistance;
	/** The minimum velocity to fling the sliding menu. */
	private final int minFlingVelocity;
	/** The maximum velocity to fling the sliding menu. */
	private final int maxFlingVelocity;
	/** Transient velocity tracker. It is used when fling the sliding menu. */
	private VelocityTracker velocityTracker;
	/** Maximum opacity to use for the overlay. Must be positive. */
	private final int maxOverlayAlpha;
	/** Drawable used as shadow. */
	private Drawable topViewShadow;
	/** Width in pixels of the top view shadow. */
	private final int topViewShadowWidth;
	/**
	 * The minimum visible width in pixels of the top view when it is fully
	 * opened.
	 */
	private final int topViewMinVisibleWidth;
	/**
	 * The top margin of the middle view.
	 */
	private final int middleViewTopMargin;
	/**
	 * The left margin of the middle view.
	 */
	private final int middleViewLeftMargin;
	/**
	 * The minimum visible width in pixels of the middle view when it is fully
	 * opened.
	 */
	private final int middleViewMinVisibleWidth;

	/**
	 * Every styled attribute below is required. A missing, zero or negative value throws
	 * IllegalArgumentException, so the widget cannot be built without them.
	 */
	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Enable sliding menu drawing without background.
		setWillNotDraw(false);
		// Take focus only if no descendant wants it.
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		setFocusable(true);

		overlayPaint = new Paint();

		interpolator = new SlidingMenuScrollInterpolator(this);
		topScroller = new Scroller(context, interpolator);
		middleScroller = new Scroller(context, interpolator);

		topState = SlidingMenuState.CLOSED;
		middleState = SlidingMenuState.CLOSED;
		topViewAnimator = new SlidingMenuSettleRunnable(this);
		middleViewAnimator = new SlidingMenuScrollRunnable(this);

		activePointerId = MotionEvent.INVALID_POINTER_ID;
		interceptDisabled = false;

		final ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledPagingTouchSlop();
		final float density = context.getResources().getDisplayMetrics().density;
		// The swipe distance is scaled by density, e.g. 25 * 2.0 gives 50 px.
		minSwipeDistance = (int) (25 * density);
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		maxFlingVelocity = config.getScaledMaximumFlingVelocity();

		final LayoutInflater inflater = LayoutInflater.from(context);
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenu);
		int resourceId = 0;

		final int maxOverlayAlphaTmp = typedArray.getInt(R.styleable.SlidingMenu_maxOverlayAlpha, -1);
		if (maxOverlayAlphaTmp > 0) {
			maxOverlayAlpha = maxOverlayAlphaTmp;
		} else {
			throw new IllegalArgumentException("maxOverlayAlpha is illegal!");
		}

		topViewShadow = typedArray.getDrawable(R.styleable.SlidingMenu_topViewShadow);

		final int topViewShadowWidthTmp = typedArray.getDimensionPixelSize(R.styleable.SlidingMenu_topViewShadowWidth, -1);
		if (topViewShadowWidthTmp > 0) {
			topViewShadowWidth = topViewShadowWidthTmp;
		} else {
			throw new IllegalArgumentException("topViewShadowWidth is illegal!");
		}

		resourceId = typedArray.getResourceId(R.styleable.SlidingMenu_topView, -1);
		if (resourceId != -1) {
			topView = inflater.inflate(resourceId, null);
		} else {
			throw new IllegalArgumentException("topView is illegal!");
		}

		final int topViewMinVisibleWidthTmp = typedArray.getDimensionPixelSize(R.styleable.SlidingMenu_topViewMinVisibleWidth, -1);
		if (topViewMinVisibleWidthTmp > 0) {
			topViewMinVisibleWidth = topViewMinVisibleWidthTmp;
		} else {
			throw new IllegalArgumentException("topViewMinVisibleWidth is illegal!");
		}

		resourceId = typedArray.getResourceId(R.styleable.SlidingMenu_middleView, -1);
		if (resourceId != -1) {
			middleView = inflater.inflate(resourceId, null);
		} else {
			throw new IllegalArgumentException("middleView is illegal!");
		}

		final int middleViewTopMarginTmp = typedArray.getDimensionPixelSize(R.styleable.SlidingMenu_middleViewTopMargin, -1);
		if (middleViewTopMarginTmp > 0) {
			middleViewTopMargin = middleViewTopMarginTmp;
		} else {
			throw new IllegalArgumentException("middleViewTopMargin is illegal!");
		}

		final int middleViewLeftMarginTmp = typedArray.getDimensionPixelSize(R.styleable.SlidingMenu_middleViewLeftMargin, -1);
		if (middleViewLeftMarginTmp > 0) {
			middleViewLeftMargin = middleViewLeftMarginTmp;
		} else {
			throw new IllegalArgumentException("middleViewLeftMargin is illegal!");
		}

		final int middleViewMinVisibleWidthTmp = typedArray.getDimensionPixelSize(R.styleable.SlidingMenu_middleViewMinVisibleWidth,
				-1);
		if (middleViewMinVisibleWidthTmp > 0) {
			this.middleViewMinVisibleWidth = middleViewMinVisibleWidthTmp;
		} else {
			throw new IllegalArgumentException("middleViewMinVisibleWidth is illegal!");
		}

		resourceId = typedArray.getResourceId(R.styleable.SlidingMenu_bottomView, -1);
		if (resourceId != -1) {
			this.bottomView = inflater.inflate(resourceId, null);
		} else {
			throw new IllegalArgumentException("bottomView is illegal!");
		}

		// Later children draw over earlier ones, so the top view must be added last to cover the
		// other two.
		addView(bottomView);
		addView(middleView);
		addView(topView);

		// Recycled only after the last read. The array must not be touched after this.
		typedArray.recycle();

		topView.setOnTouchListener(new SlidingMenuTouchBlocker(this));
		middleView.setOnTouchListener(new SlidingMenuContentTouchBlocker(this));
		bottomView.setOnTouchListener(new SlidingMenuShadowTouchBlocker(this));
	}

	/**
	 * Children show their pressed state at once instead of waiting to see whether a scroll starts.
	 */
	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		AppLogger.logInfo(TAG, "onMeasure");
		final int widthSpecSize = getDefaultSize(0, widthMeasureSpec);
		final int heightSpecSize = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(widthSpecSize, heightSpecSize);

		// The top view fills the whole widget.
		int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, widthSpecSize);
		int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, heightSpecSize);
		topView.measure(childWidthSpec, childHeightSpec);

		// The middle view is narrower by its left margin and by the strip of the top view that
		// stays visible. E.g. 720 - 40 - 100 = 580 px.
		childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, widthSpecSize - middleViewLeftMargin - topViewMinVisibleWidth);
		childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, heightSpecSize - middleViewTopMargin);
		middleView.measure(childWidthSpec, childHeightSpec);

		childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, widthSpecSize - topViewMinVisibleWidth);
		childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, heightSpecSize);
		bottomView.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		AppLogger.logInfo(TAG, "onLayout");
		// Layout positions match the measured sizes: the bottom and middle views stop where the
		// visible strip of the opened top view begins.
		bottomView.layout(0, 0, r - l - topViewMinVisibleWidth, b - t);
		middleView.layout(middleViewLeftMargin, middleViewTopMargin, r - l - topViewMinVisibleWidth, b - t);
		topView.layout(0, 0, r - l, b - t);

		/*
		 * Laying out the children drops their offsets, so the offsets of the
		 * opened or closed views are derived from their states again.
		 */
		if (topState == SlidingMenuState.OPENED) {
			topViewOffset = getTopViewMaxScrollOffset();
		} else if (topState == SlidingMenuState.CLOSED) {
			topViewOffset = 0;
		}

		if (middleState == SlidingMenuState.OPENED) {
			middleViewOffset = getMiddleViewMaxScrollOffset();
		} else if (middleState == SlidingMenuState.CLOSED) {
			middleViewOffset = 0;
		}

		// Offsets of dragging or animating views keep their current values, so a relayout
		// mid-gesture does not make them jump.
		middleView.offsetLeftAndRight(middleViewOffset);
		topView.offsetLeftAndRight(topViewOffset);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean interceptTouchEvent = false;

		AppLogger.logInfo(TAG, "onInterceptTouchEvent " + event.toString());
		AppLogger.logInfo(TAG, "mTopViewSlidingState " + topState.name());
		AppLogger.logInfo(TAG, "mMiddleViewSlidingState " + middleState.name());

		final int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture starts with fresh pointer, intercept and velocity state.
			resetTouchState();

			// A running animation is completed first so the touch is tested against settled
			// positions.
			if (topState == SlidingMenuState.CLOSING || topState == SlidingMenuState.OPENING) {
				finishTopAnimation();
			} else if (middleState == SlidingMenuState.CLOSING || middleState == SlidingMenuState.OPENING) {
				finishMiddleAnimation();
			}

			final int pointerIndex = event.getActionIndex();
			lastTouchX = initialTouchX = event.getX(pointerIndex);
			lastTouchY = event.getY(pointerIndex);
			activePointerId = event.getPointerId(pointerIndex);

			// With the top view closed, intercepting waits for the direction of the first moves.
			if (topState == SlidingMenuState.CLOSED) {
				assert (middleState == SlidingMenuState.CLOSED);
				AppLogger.logInfo(TAG, "to decide");
			} else if (middleState == SlidingMenuState.CLOSED) {
				// A touch on the visible strip of the opened top view is taken over as a tap that
				// may close it.
				if (lastTouchX >= topView.getLeft()) {
					AppLogger.logInfo(TAG, "change mTopViewSlidingState to " + SlidingMenuState.CLICKING2CLOSED.name());
					topState = SlidingMenuState.CLICKING2CLOSED;
					interceptTouchEvent = true;
				} else if (lastTouchX < middleView.getLeft() || lastTouchY < middleView.getTop()) {
					AppLogger.logInfo(TAG, "disallowInterceptMoveEvent");
					disallowInterceptMoveEvent();
				} else {
					AppLogger.logInfo(TAG, "to decide");
				}
			} else {
				if (lastTouchX >= topView.getLeft()) {
					AppLogger.logInfo(TAG, "change mTopViewSlidingState to " + SlidingMenuState.CLICKING2CLOSED.name());
					topState = SlidingMenuState.CLICKING2CLOSED;
					interceptTouchEvent = true;
				} else if (lastTouchX < middleView.getLeft() || lastTouchY < middleView.getTop()) {
					AppLogger.logInfo(TAG, "disallowInterceptMoveEvent");
					disallowInterceptMoveEvent();
				} else {
					// Otherwise the touch landed on the opened middle view and is taken over as a
					// tap that may close it.
					AppLogger.logInfo(TAG, "change mMiddleViewSlidingState to " + SlidingMenuState.CLICKING2CLOSED.name());
					middleState = SlidingMenuState.CLICKING2CLOSED;
					interceptTouchEvent = true;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (interceptDisabled) {
				break;
			}

			// The distance is measured from the down point, since lastTouchX is not updated while
			// undecided.
			final int activePointerIndex = event.findPointerIndex(activePointerId);
			final float x = event.getX(activePointerIndex);
			final float y = event.getY(activePointerIndex);
			final float dx = x - lastTouchX;
			final float ady = Math.abs(y - lastTouchY);
			final float adx = Math.abs(dx);

			if (topState == SlidingMenuState.CLOSED) {
				// Only a mainly horizontal rightward move past the slop starts opening. Any other
				// horizontal move past the slop hands the gesture to the children.
				if (adx > touchSlop && adx > ady && dx > 0) {
					AppLogger.logInfo(TAG, "change mTopViewSlidingState to " + SlidingMenuState.DRAGGING2OPENED.name());
					topState = SlidingMenuState.DRAGGING2OPENED;
					topView.setDrawingCacheEnabled(true);
					interceptTouchEvent = true;
				} else if (adx > touchSlop) {
					AppLogger.logInfo(TAG, "disallowInterceptMoveEvent");
					disallowInterceptMoveEvent();
				} else {
					AppLogger.logInfo(TAG, "to decide");
				}
			} else if (middleState == SlidingMenuState.CLOSED) {
				if (adx > touchSlop && adx > ady && dx > 0) {
					AppLogger.logInfo(TAG, "change mMiddleViewSlidingState to " + SlidingMenuState.DRAGGING2OPENED.name());
					middleState = SlidingMenuState.DRAGGING2OPENED;
					middleView.setDrawingCacheEnabled(true);
					interceptTouchEvent = true;
				} else if (adx > touchSlop) {
					AppLogger.logInfo(TAG, "disallowInterceptMoveEvent");
					disallowInterceptMoveEvent();
				} else {
					AppLogger.logInfo(TAG, "to decide");
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (interceptDisabled) {
				break;
			}

			handlePointerUp(event);
			break;
		// The gesture ends: nothing more of it is intercepted.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!interceptDisabled) {
				disallowInterceptMoveEvent();
			}
			break;
		}

		// Events are fed to the tracker only while the children still get them. Once intercepted,
		// onTouchEvent feeds it instead.
		if (!interceptTouchEvent && !interceptDisabled) {
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.addMovement(event);
		}

		return interceptTouchEvent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		AppLogger.logInfo(TAG, "onTouchEvent " + event.toString());
		AppLogger.logInfo(TAG, "mTopViewSlidingState " + topState.name());
		AppLogger.logInfo(TAG, "mMiddleViewSlidingState " + middleState.name());

		// The tracker may have been recycled by an earlier UP, CANCEL or disallow, so it is
		// obtained again on demand.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		final int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			final int activePointerIndex = event.findPointerIndex(activePointerId);
			final float x = event.getX(activePointerIndex);
			final float y = event.getY(activePointerIndex);
			final float dx = x - lastTouchX;
			final float ady = Math.abs(y - lastTouchY);
			final float adx = Math.abs(dx);

			if (topState == SlidingMenuState.CLICKING2CLOSED) {
				// A tap turns into a drag after only half the slop, and only leftward, toward
				// closing.
				if (adx > touchSlop / 2 && adx > ady && dx < 0) {
					AppLogger.logInfo(TAG, "change mTopViewSlidingState to " + SlidingMenuState.DRAGGING2CLOSED.name());
					topState = SlidingMenuState.DRAGGING2CLOSED;
					topView.setDrawingCacheEnabled(true);
					dragTopView((int) dx);
					// The last position moves only while dragging, so dx before the drag starts is
					// the total since the down point.
					lastTouchX = x;
					lastTouchY = y;
				}
			} else if (topState == SlidingMenuState.DRAGGING2CLOSED || topState == SlidingMenuState.DRAGGING2OPENED) {
				dragTopView((int) dx);
				lastTouchX = x;
				lastTouchY = y;
			} else {
				if (middleState == SlidingMenuState.CLICKING2CLOSED) {
					if (adx > touchSlop / 2 && adx > ady && dx < 0) {
						AppLogger.logInfo(TAG, "change mMiddleViewSlidingState to " + SlidingMenuState.DRAGGING2CLOSED.name());
						middleState = SlidingMenuState.DRAGGING2CLOSED;
						middleView.setDrawingCacheEnabled(true);
						dragMiddleView((int) dx);
						lastTouchX = x;
						lastTouchY = y;
					}
				} else if (middleState == SlidingMenuState.DRAGGING2CLOSED || middleState == SlidingMenuState.DRAGGING2OPENED) {
					dragMiddleView((int) dx);
					lastTouchX = x;
					lastTouchY = y;
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			handlePointerUp(event);
			break;
		case MotionEvent.ACTION_UP:
			final int activeIndex = event.findPointerIndex(activePointerId);
			final float activeX = event.getX(activeIndex);

			// A fast, long enough swipe decides the direction. Otherwise the view snaps to the
			// nearer end, e.g. with a max of 620 px it opens from 310 px on.
			if (topState == SlidingMenuState.DRAGGING2CLOSED || topState == SlidingMenuState.DRAGGING2OPENED) {
				final SlidingMenuSide side = getSwipeDirection(getHorizontalVelocity(velocityTracker, activePointerId), (int) (activeX - initialTouchX));

				switch (side) {
				case LEFT:
					closeTopView(true);
					break;
				case RIGHT:
					openTopView(true);
					break;
				default:
					if (topViewOffset >= getTopViewMaxScrollOffset() / 2) {
						openTopView(true);
					} else {
						closeTopView(true);
					}
				}
			} else if (topState == SlidingMenuState.CLICKING2CLOSED) {
				// Releasing a tap on the strip closes the top view. Releasing elsewhere keeps it
				// opened.
				if (activeX >= topView.getLeft()) {
					closeTopView(true);
				} else {
					topState = SlidingMenuState.OPENED;
				}
			} else if (middleState == SlidingMenuState.DRAGGING2CLOSED || middleState == SlidingMenuState.DRAGGING2OPENED) {
				final SlidingMenuSide side = getSwipeDirection(getHorizontalVelocity(velocityTracker, activePointerId), (int) (activeX - initialTouchX));

				switch (side) {
				case LEFT:
					closeMiddleView(true);
					break;
				case RIGHT:
					openMiddleView(true);
					break;
				default:
					if (middleViewOffset >= getMiddleViewMaxScrollOffset() / 2) {
						openMiddleView(true);
					} else {
						closeMiddleView(true);
					}
				}
			} else if (middleState == SlidingMenuState.CLICKING2CLOSED) {
				if (activeX > middleView.getLeft()) {
					closeMiddleView(true);
				} else {
					middleState = SlidingMenuState.OPENED;
				}
			}

			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled drag returns to the state it started from.
			if (topState == SlidingMenuState.DRAGGING2CLOSED) {
				openTopView(true);
			} else if (topState == SlidingMenuState.DRAGGING2OPENED) {
				closeTopView(true);
			} else if (topState == SlidingMenuState.CLICKING2CLOSED) {
				topState = SlidingMenuState.OPENED;
			} else if (middleState == SlidingMenuState.DRAGGING2CLOSED) {
				openMiddleView(true);
			} else if (middleState == SlidingMenuState.DRAGGING2OPENED) {
				closeMiddleView(true);
			} else if (middleState == SlidingMenuState.CLICKING2CLOSED) {
				middleState = SlidingMenuState.OPENED;
			}

			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}

		// Every event is consumed so the rest of the gesture keeps coming here.
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children so the shadow and overlay lie above them.
		super.dispatchDraw(canvas);

		// Draw the top view shadow.
		if (topViewOffset > 0) {
			if (topViewShadow != null) {
				topViewShadow.setBounds(topView.getLeft() - topViewShadowWidth, middleViewTopMargin, topView.getLeft(), getHeight());
				topViewShadow.draw(canvas);
			}

			// Overlay alpha fades as the top view opens.
			final int baseAlpha = (int) (maxOverlayAlpha * (1 - (float) topViewOffset / getTopViewMaxScrollOffset()));

			if (baseAlpha > 0) {
				overlayPaint.setColor(Color.argb(baseAlpha, 0, 0, 0));
				// Draw the overlay left of the top view
				canvas.drawRect(0, 0, topView.getLeft(), getHeight(), overlayPaint);
			}
		}
	}

	/**
	 * Drags the top view by the specified amount of pixels.
	 * 
	 * @param dx
	 *            The number of pixels to drag the top view by.
	 */
	private void dragTopView(int dx) {
		AppLogger.logInfo(TAG, "dragTopView " + dx);
		int deltaX = topViewOffset;

		deltaX += dx;

		if (deltaX < 0) {
			deltaX = 0;
		} else if (deltaX > getTopViewMaxScrollOffset()) {
			deltaX = getTopViewMaxScrollOffset();
		}

		topView.offsetLeftAndRight(deltaX - topViewOffset);
		topViewOffset = deltaX;

		invalidate();
	}

	/**
	 * Drags the middle view by the specified amount of pixels.
	 * 
	 * @param dx
	 *            The number of pixels to drag the middle view by.
	 */
	private void dragMiddleView(int dx) {
		AppLogger.logInfo(TAG, "dragMiddleView " + dx);
		int deltaX = middleViewOffset;

		deltaX += dx;

		if (deltaX < 0) {
			deltaX = 0;
		} else if (deltaX > getMiddleViewMaxScrollOffset()) {
			deltaX = getMiddleViewMaxScrollOffset();
		}

		middleView.offsetLeftAndRight(deltaX - middleViewOffset);
		middleViewOffset = deltaX;

		invalidate();
	}

	/**
	 * Resets all the members for intercepting touch events to their defaults.
	 */
	private void resetTouchState() {
		activePointerId = MotionEvent.INVALID_POINTER_ID;
		interceptDisabled = false;
		if (velocityTracker != null) {
			velocityTracker.clear();
		}
	}

	/**
	 * Gets the horizontal component of the velocity of a pointer in pixels
	 * per second.
	 * 
	 * @param velocityTracker
	 *            A VelocityTracker which encapsulates and provides the
	 *            instantaneous velocity of the pointer as it moves across the
	 *            screen.
	 * @param pointerId
	 *            Identifier of the active pointer.
	 */
	private float getHorizontalVelocity(VelocityTracker velocityTracker, int pointerId) {
		velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
		return velocityTracker.getXVelocity(pointerId);
	}

	/**
	 * Gets the direction of swipe according to the velocity and the moved
	 * distance.
	 * 
	 * @param velocity
	 *            The instantaneous velocity of the pointer as it moves across
	 *            the screen.
	 * @param distance
	 *            The moved distance of this swipe.
	 */
	private SlidingMenuSide getSwipeDirection(float velocity, int distance) {
		SlidingMenuSide side = SlidingMenuSide.NONE;

		if (Math.abs(distance) >= minSwipeDistance && Math.abs(velocity) >= minFlingVelocity) {
			if (velocity > 0) {
				side = SlidingMenuSide.RIGHT;
			} else {
				side = SlidingMenuSide.LEFT;
			}
		}

		return side;
	}

	/**
	 * Handles the ACTION_POINTER_UP event when there are more than one pointers
	 * on the screen.
	 * 
	 * @param event
	 *            The event being handled.
	 */
	private void handlePointerUp(MotionEvent event) {
		int newIndex;

		final int pointerIndex = event.getActionIndex();
		final int pointerId = event.getPointerId(pointerIndex);

		if (pointerId == activePointerId) {
			if (pointerIndex == 0) {
				newIndex = 1;
			} else {
				newIndex = 0;
			}
			lastTouchX = initialTouchX = event.getX(newIndex);
			lastTouchY = event.getY(newIndex);
			activePointerId = event.getPointerId(newIndex);

			if (velocityTracker != null) {
				velocityTracker.clear();
			}
		}
	}

	/**
	 * Stops intercepting and tracking the rest of the current gesture.
	 */
	public void disallowInterceptMoveEvent() {
		interceptDisabled = true;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * Opens the top view.
	 * 
	 * @param animate
	 *            True to animate; false to jump to the end at once.
	 */
	public void openTopView(boolean animate) {
		AppLogger.logInfo(TAG, "openTopView");
		if (topState != SlidingMenuState.OPENED) {
			assert (middleState == SlidingMenuState.CLOSED || middleState == SlidingMenuState.OPENED);

			topView.setDrawingCacheEnabled(true);
			topState = SlidingMenuState.OPENING;

			final int menuDuration = 400;
			final int scrollX = topViewOffset;
			final int dx = getTopViewMaxScrollOffset() - topViewOffset;

			topScroller.startScroll(scrollX, 0, dx, 0, menuDuration);
			post(topViewAnimator);

			// Without animation the scroll is started and then completed at once, so both paths
			// end the same way.
			if (!animate) {
				finishTopAnimation();
			}
		}
	}

	/**
	 * Closes the top view.
	 * 
	 * @param animate
	 *            True to animate; false to jump to the end at once.
	 */
	public void closeTopView(boolean animate) {
		AppLogger.logInfo(TAG, "closeTopView");
		assert (middleState == SlidingMenuState.CLOSED || middleState == SlidingMenuState.OPENED);

		if (topState != SlidingMenuState.CLOSED) {
			topView.setDrawingCacheEnabled(true);
			topState = SlidingMenuState.CLOSING;

			final int menuDuration = 400;
			final int scrollX = topViewOffset;
			final int dx = -topViewOffset;

			topScroller.startScroll(scrollX, 0, dx, 0, menuDuration);
			post(topViewAnimator);

			if (!animate) {
				finishTopAnimation();
			}
		}
	}

	/**
	 * Opens the middle view. Throws IllegalStateException unless the top view is fully opened.
	 */
	public void openMiddleView(boolean animate) {
		AppLogger.logInfo(TAG, "openMiddleView");
		if (topState != SlidingMenuState.OPENED) {
			throw new IllegalStateException("cannot open middleView when topView is not opened");
		}

		if (middleState != SlidingMenuState.OPENED) {
			middleView.setDrawingCacheEnabled(true);
			middleState = SlidingMenuState.OPENING;

			final int menuDuration = 400;
			final int scrollX = middleViewOffset;
			final int dx = getMiddleViewMaxScrollOffset() - middleViewOffset;

			middleScroller.startScroll(scrollX, 0, dx, 0, menuDuration);
			post(middleViewAnimator);

			if (!animate) {
				finishMiddleAnimation();
			}
		}
	}

	/**
	 * Closes the middle view.
	 * 
	 * @param animate
	 *            True to animate; false to jump to the end at once.
	 */
	public void closeMiddleView(boolean animate) {
		AppLogger.logInfo(TAG, "closeMiddleView");
		// Does nothing when already closed, so repeated calls are harmless.
		if (middleState != SlidingMenuState.CLOSED) {
			assert (topState == SlidingMenuState.OPENED);

			middleView.setDrawingCacheEnabled(true);
			middleState = SlidingMenuState.CLOSING;

			final int menuDuration = 400;
			final int scrollX = middleViewOffset;
			final int dx = -middleViewOffset;

			middleScroller.startScroll(scrollX, 0, dx, 0, menuDuration);
			post(middleViewAnimator);

			if (!animate) {
				finishMiddleAnimation();
			}
		}
	}

	/**
	 * Toggles the middle view.
	 * 
	 * @param animate
	 *            True to animate; false to jump to the end at once.
	 */
	public void toggleMiddleView(boolean animate) {
		// Transient states are ignored, so a toggle during a drag or animation does nothing.
		if (middleState == SlidingMenuState.CLOSED) {
			openMiddleView(animate);
		} else if (middleState == SlidingMenuState.OPENED) {
			closeMiddleView(animate);
		}
	}

	/**
	 * Finishes the animation of close/open or open/close the top view
	 * immediately.
	 */
	private void finishTopAnimation() {
		if (topState == SlidingMenuState.CLOSING || topState == SlidingMenuState.OPENING) {
			topScroller.abortAnimation();
			updateTopViewOffset();
			topViewAnimator.run();
			removeCallbacks(topViewAnimator);
		}
	}

	/**
	 * Finishes the animation of close/open or open/close the middle view
	 * immediately.
	 */
	private void finishMiddleAnimation() {
		if (middleState == SlidingMenuState.CLOSING || middleState == SlidingMenuState.OPENING) {
			middleScroller.abortAnimation();
			updateMiddleViewOffset();
			middleViewAnimator.run();
			removeCallbacks(middleViewAnimator);
		}
	}

	/**
	 * Gets the maximum scrolling offset of the top view.
	 */
	private int getTopViewMaxScrollOffset() {
		// Example: width 720 px with a 100 px strip gives 620 px.
		return getWidth() - topViewMinVisibleWidth;
	}

	/**
	 * Gets the maximum scrolling offset of the middle view.
	 */
	private int getMiddleViewMaxScrollOffset() {
		// Example: 720 - 40 - 100 - 80 = 500 px.
		return getWidth() - middleViewLeftMargin - topViewMinVisibleWidth - middleViewMinVisibleWidth;
	}

	/**
	 * Updates the current offset of the top view.
	 */
	final void updateTopViewOffset() {
		// The view is moved by the difference from the stored offset, because offsetLeftAndRight
		// is relative.
		int deltaX = topScroller.getCurrX();
		topView.offsetLeftAndRight(deltaX - topViewOffset);
		topViewOffset = deltaX;
		invalidate();
	}

	/**
	 * Updates the current offset of the middle view.
	 */
	final void updateMiddleViewOffset() {
		int deltaX = middleScroller.getCurrX();
		middleView.offsetLeftAndRight(deltaX - middleViewOffset);
		middleViewOffset = deltaX;
		invalidate();
	}

	/**
	 * Sets the shadow drawable for the top view.
	 * 
	 * @param d
	 *            The drawable to use as the top view shadow.
	 */
	public void setTopViewShadowDrawable(Drawable d) {
		topViewShadow = d;
	}

	/**
	 * @return The top view of the sliding menu.
	 */
	public View getTopView() {
		return topView;
	}

	/**
	 * @return The middle view of the sliding menu.
	 */
	public View getMiddleView() {
		return middleView;
	}

	/**
	 * @return The bottom view of the sliding menu.
	 */
	public View getBottomView() {
		return bottomView;
	}

	/**
	 * Saves whether the top view is opened and, if so, whether the middle view
	 * is opened too.
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		AppLogger.logInfo(TAG, "onSaveInstanceState");
		final Parcelable state = super.onSaveInstanceState();
		final SlidingMenuSavedState savedState = new SlidingMenuSavedState(state);
		// Only fully opened states are saved. Dragging or animating saves as closed, and the
		// middle view counts only when the top view is opened.
		savedState.opened = (topState == SlidingMenuState.OPENED);
		if (savedState.opened) {
			savedState.locked = (middleState == SlidingMenuState.OPENED);
		} else {
			savedState.locked = false;
		}
		return savedState;
	}

	/**
	 * Restores the opened states of the top view and the middle view.
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		AppLogger.logInfo(TAG, "onRestoreInstanceState");
		if (!(state instanceof SlidingMenuSavedState)) {
			super.onRestoreInstanceState(state);
		} else {
			final SlidingMenuSavedState savedState = (SlidingMenuSavedState) state;
			super.onRestoreInstanceState(savedState.getSuperState());
			// Only states are restored. The matching offsets are applied on the next layout.
			if (savedState.opened) {
				topState = SlidingMenuState.OPENED;
				if (savedState.locked) {
					middleState = SlidingMenuState.OPENED;
				}
			}
		}
	}
}
