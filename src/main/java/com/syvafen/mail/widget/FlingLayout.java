/*
 * Detects a quick rightward horizontal fling across its children and reports it through an
 * ActionCallback, taking over the touch stream only when such a fling is recognized. Children
 * added through addView go into an inner content layer, so this layout sees each event first in
 * onInterceptTouchEvent. A gesture starts on ACTION_DOWN, which resets state and, if swiping is
 * enabled, records the start point, the pointer id and a VelocityTracker. Moves feed the tracker,
 * and ACTION_UP classifies the gesture. endGesture sets ignoreTouch, so the remaining events of
 * that gesture are skipped until the next down.
 */
package com.syvafen.mail.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syvafen.mail.util.AppLogger;
import com.syvafen.mail.util.MailUiHelper;

public final class FlingLayout extends FrameLayout {

    private final static String logTag = FlingLayout.class.getSimpleName();

    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * Treat a fling as horizontal if its vertical distance stays within this
     * number of pixels.
     */
    private final int maxOffAxisDistance;

    /**
     * Called only for a rightward fling that passes every check in ACTION_UP.
     */
    private ActionCallback flingListener;

    /**
     * When true, capture all touch event inside this layout.
     */
    private boolean interceptAll = false;

    /**
     * The fling offset must greater than the vertical distance between down and
     * up event, multiply by this value.
     */
    private int flingSensitivity;

    /**
     * When true, intercept touch event and do proper handling.
     */
    private boolean swipeEnabled;

    /**
     * When a gesture is already ended, subsequent normal events are ignored.
     */
    private boolean ignoreTouch;

    /**
     * Start point of the tracked pointer; reset on each down and moved to the remaining pointer
     * when the tracked one lifts.
     */
    private float downX;
    private float downY;

    private VelocityTracker velocityTracker;

    /**
     * Id of the pointer whose travel and speed decide the fling; INVALID_POINTER_ID between
     * gestures.
     */
    private int activePointerId;

    private final FrameLayout contentLayer;

    public FlingLayout(Context context) {
        super(context);
        // Swiping starts off: until setIsEnabled(true) is called, every ACTION_DOWN ends the
        // gesture at once.
        setIsEnabled(false);
        flingSensitivity = 2;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        float density = context.getResources().getDisplayMetrics().density;
        // 265 dp per second converted to pixels and rounded: density 2.0 gives 530.5, which
        // truncates to 530.
        minFlingVelocity = (int) (265 * density + 0.5f);
        // Upper bound handed to computeCurrentVelocity, so measured speeds never exceed it.
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // 150 dp in pixels; density 2.0 gives 300.
        maxOffAxisDistance = (int) (150 * density + 0.5f);
        contentLayer = new FrameLayout(context);
        contentLayer.setOnTouchListener(new TouchConsumeListener(this));
        // super.addView is needed because this class's addView forwards into contentLayer, which
        // would then try to add the layer to itself.
        super.addView(contentLayer, -1, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /*
     * (non-Javadoc)
     * @see android.view.ViewGroup#addView(android.view.View, int,
     * android.view.ViewGroup.LayoutParams)
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // ViewGroup's other addView overloads route through this one, so every child lands in
        // contentLayer, which stays the only direct child.
        contentLayer.addView(child, index, params);
    }

    public void setIsEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void endGesture() {
        // The rest of the current gesture is skipped and the tracker is freed; the next
        // ACTION_DOWN with swipe enabled obtains a new one.
        ignoreTouch = true;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public void setOnFlingListener(ActionCallback listener) {
        flingListener = listener;
    }

    public void setInterceptAllTouchEvent(boolean intercept) {
        interceptAll = intercept;
    }

    public void setFlingSensitivity(int sensitivity) {
        flingSensitivity = sensitivity;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With interceptAll set, every event is claimed here and none reach the children.
        if (interceptAll)
            return true;

        int action = event.getActionMasked();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // Clears ignoreTouch, so each new gesture is judged afresh even after the previous one
            // ended early.
            resetState();

            if (!swipeEnabled) {
                endGesture();
                break;
            }

            int actionPointerIndex = event.getActionIndex();
            downX = event.getX(actionPointerIndex);
            downY = event.getY(actionPointerIndex);
            activePointerId = event.getPointerId(actionPointerIndex);
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
            break;

        case MotionEvent.ACTION_POINTER_UP:
            if (ignoreTouch)
                break;

            onPointerUp(event);
            break;

        case MotionEvent.ACTION_MOVE:
            if (ignoreTouch)
                break;

            // The tracker is non-null here, because ignoreTouch is only left false by an
            // ACTION_DOWN that, with swipe enabled, obtained it.
            velocityTracker.addMovement(event);
            break;

        case MotionEvent.ACTION_UP:
            if (ignoreTouch)
                break;

            velocityTracker.addMovement(event);

            actionPointerIndex = event.findPointerIndex(activePointerId);
            float upX = event.getX(actionPointerIndex);
            float upY = event.getY(actionPointerIndex);
            float deltaX = upX - downX;
            float deltaY = upY - downY;
            float absDeltaX = Math.abs(deltaX);
            float absDeltaY = Math.abs(deltaY);

            // Required horizontal travel is the larger of |deltaY| times flingSensitivity and two
            // sevenths of the screen width. For example, with a screen 1080 wide, deltaY 40 and
            // sensitivity 2, max(80, 308.57) truncates to 308.
            float offset = (int) (Math.abs(deltaY * flingSensitivity));
            double min = 2.0 * MailUiHelper.screenWidth / 7;
            float offsetBenchmark = (int) (Math.max(offset, min));
            // Signed speed in pixels per second; a leftward motion is negative and is therefore
            // rejected by the too-slow check below.
            float velocityX = computeVelocity(velocityTracker, activePointerId);

            // Checks run in order: off-axis distance, speed, direction, then travel. Only a
            // gesture that passes all four and has deltaX > 0 reaches the listener.
            if (absDeltaY > maxOffAxisDistance) {
                AppLogger.logInfo(logTag, "fling too far off horizontal path");
            } else if (velocityX < minFlingVelocity) {
                AppLogger.logInfo(logTag, "fling too slow");
            } else if (absDeltaX < absDeltaY) {
                AppLogger.logInfo(logTag, "it's a vertical fling");
            } else if (absDeltaX < offsetBenchmark) {
                AppLogger.logInfo(logTag, "fling too close");
            } else if (deltaX > 0) {
                if (flingListener != null) {
                    flingListener.onAction();
                }
                endGesture();
                // Returning true takes the gesture from the children, which receive ACTION_CANCEL
                // instead of this up event.
                return true;
            } else {
                // fling to left is ignored
            }

            endGesture();
            break;

        case MotionEvent.ACTION_CANCEL:
            if (ignoreTouch)
                break;

            endGesture();
            break;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consume all touch in this layer by default.
        return true;
    }

    private void resetState() {
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        ignoreTouch = false;
        if (velocityTracker != null)
            velocityTracker.clear();
    }

    /**
     * When the tracked pointer lifts, tracking moves to the other pointer (index 1 if index 0
     * lifted, else index 0). The start point becomes that pointer's current position and the
     * tracker is cleared, so travel and speed are measured afresh.
     */
    private void onPointerUp(MotionEvent ev) {
        int pointerIndex = ev.getActionIndex();
        int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            downX = ev.getX(newPointerIndex);
            downY = ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    private float computeVelocity(VelocityTracker velocityTracker,
            int pointerId) {
        // Units of 1000 give pixels per second, capped at maxFlingVelocity.
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        return velocityTracker.getXVelocity(pointerId);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.view.ViewGroup#requestDisallowInterceptTouchEvent(boolean)
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // the request is ignored, so this layout keeps intercepting touch
        // events and can still detect a fling.
        AppLogger.logInfo(logTag, "disallow intercept");
    }

}
