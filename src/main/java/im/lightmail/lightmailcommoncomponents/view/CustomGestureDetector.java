/*
 * Turns raw touch events into single-tap, double-tap and long-press decisions and reports taps to
 * a GestureListener. Each ACTION_DOWN either completes a double tap, or posts delayed message 1 to
 * report a single tap after the double-tap timeout. A double tap needs an earlier tap's message 1
 * to still be pending and the new touch to be close in time and place. Each down also schedules
 * message 2 for a long press. GestureHandler runs these messages and reads the shared fields
 * stillDown, inLongPress, currentDownEvent and listener. Events must therefore arrive in order on
 * the thread whose looper the handler was created with.
 */
package im.lightmail.lightmailcommoncomponents.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Customized GestureDetector to detect single tap and double tap.
 *
 */
public class CustomGestureDetector {
    /**
     * Timeouts are read once when the class loads and are shared by every detector.
     */
    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private static final int tapTimeout = ViewConfiguration.getTapTimeout();
    private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    /**
     * Package-private so GestureHandler can cancel message 1 when a long press starts.
     */
    GestureHandler handler;
    private Context context;
    /**
     * Copy of the latest down event, owned here and recycled when the next down replaces it.
     */
    MotionEvent currentDownEvent = null;
    /**
     * Copy of the latest up event, recycled when replaced, and used as the end of the earlier tap
     * in the double-tap check.
     */
    private MotionEvent previousUpEvent = null;

    /**
     * True while the current gesture has not moved beyond the touch slop; leaving it cancels the
     * pending tap and long press.
     */
    private boolean alwaysInTapRegion = false;
    /**
     * Read by the next down's double-tap check, so at that moment it still describes the previous
     * gesture.
     */
    private boolean alwaysInBiggerTapRegion = false;
    /**
     * Set by GestureHandler when message 2 fires; while true, moves are ignored.
     */
    boolean inLongPress = false;
    /**
     * GestureHandler skips the single tap while this is true.
     */
    boolean stillDown = false;
    GestureListener listener = null;

    /**
     * The touch slop of the defining the tolerance of 'not move'
     */
    private int touchSlopSquare;


    /**
     * The inside double tap slop of the defining the tolerance of 'not move'
     */
    private int doubleTapTouchSlopSquare;

    /**
     * The double tap slop of the defining the min distance of two tap location
     */
    private int doubleTapSlopSquare;


    public CustomGestureDetector(Context applicationContext, GestureListener gestureListener) {
        this.handler = new GestureHandler(this);
        this.context = applicationContext;
        this.listener = gestureListener;

        int touchSlop;
        int doubleTapSlop;
        // Without a context, the unscaled touch slop is used and the double-tap slop falls back to
        // 100, so doubleTapSlopSquare becomes 10000.
        if (applicationContext == null) {
            touchSlop = ViewConfiguration.getTouchSlop();
            doubleTapSlop = 100;
        } else {
            ViewConfiguration configuration = ViewConfiguration.get(applicationContext);
            touchSlop = configuration.getScaledTouchSlop();
            doubleTapSlop = configuration.getScaledDoubleTapSlop();
        }
        // Squared once so moves can be compared without a square root. A slop of 8 gives 64, so a
        // move of (6,6), which gives 72, lies outside.
        touchSlopSquare = touchSlop * touchSlop;
        // Same value as touchSlopSquare, so one move clears both region flags together.
        doubleTapTouchSlopSquare = touchSlop * touchSlop;
        doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }

    public void onTouchEvent(MotionEvent motionEvent) {
        // With no listener, every event is ignored and no state changes.
        if (listener != null) {
            switch (MotionEventCompat.getActionMasked(motionEvent)) {
                case MotionEvent.ACTION_DOWN:
                    // A pending message 1 means the previous tap is still waiting to be reported
                    // as single. It is removed here whether or not a double tap follows.
                    boolean hadTapMessage = handler.hasMessages(1);
                    if (hadTapMessage) {
                        handler.removeMessages(1);
                    }
                    // The check runs before the region flags are reset below, so it still sees how
                    // the previous gesture moved.
                    if (currentDownEvent != null && previousUpEvent != null && hadTapMessage &&
                            isConsideredDoubleTap(currentDownEvent, previousUpEvent, motionEvent)) {
                        Log.v("CustomGestureDector", "DOUBLE_TAP");

                        if (listener != null) {
                            listener.onDoubleTap(currentDownEvent, motionEvent);
                        }
                    } else {
                        // Not a double tap, so this touch's single tap is scheduled
                        // doubleTapTimeout from now.
                        handler.sendEmptyMessageDelayed(1, doubleTapTimeout);
                    }

                    // The old down event is recycled after onDoubleTap has used it, so listeners
                    // must not keep the events they receive.
                    if (currentDownEvent != null) {
                        currentDownEvent.recycle();
                    }
                    currentDownEvent = MotionEvent.obtain(motionEvent);
                    alwaysInTapRegion = true;
                    alwaysInBiggerTapRegion = true;
                    inLongPress = false;
                    stillDown = true;
                    handler.removeMessages(2);
                    // Measured from the down time on the uptime clock the handler uses. For
                    // example, tapTimeout 100 and longPressTimeout 500 put the long press 600 ms
                    // after the down.
                    long longPressTime = currentDownEvent.getDownTime() + tapTimeout + longPressTimeout;
                    handler.sendEmptyMessageAtTime(2, longPressTime);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // After a long press, or once both regions are left, further moves change
                    // nothing.
                    if (inLongPress || (!alwaysInTapRegion && !alwaysInBiggerTapRegion)) {
                        break;
                    }
                    // Only the first pointer is compared, and the offsets are cut to ints before
                    // squaring.
                    int deltaX = (int) (MotionEventCompat.getX(motionEvent, 0) - MotionEventCompat.getX(currentDownEvent, 0));
                    int deltaY = (int) (MotionEventCompat.getY(motionEvent, 0) - MotionEventCompat.getY(currentDownEvent, 0));
                    int distance = (deltaX * deltaX) + (deltaY * deltaY);
                    if (distance > touchSlopSquare) {
                        alwaysInTapRegion = false;
                        // Leaving the tap region cancels both the pending single tap and the long
                        // press.
                        handler.removeMessages(1);
                        handler.removeMessages(2);
                    }
                    if (distance > doubleTapTouchSlopSquare) {
                        alwaysInBiggerTapRegion = false;
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    cancel();
                    break;

                case MotionEvent.ACTION_UP:
                    // Only records the up; the single tap comes later from message 1, which checks
                    // stillDown.
                    stillDown = false;
                    handler.removeMessages(2);
                    if (previousUpEvent != null) {
                        previousUpEvent.recycle();
                    }
                    previousUpEvent = MotionEvent.obtain(motionEvent);
                    break;

                // A second finger aborts tap and long-press detection for this gesture.
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    cancel();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Needs three things: the first gesture stayed in the bigger region, at most doubleTapTimeout
     * passed from its up to the new down, and the downs are closer than doubleTapSlop. With a slop
     * of 100, downs 60 and 70 px apart give 3600 + 4900 = 8500 < 10000, which counts as a double
     * tap.
     */
    private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent previousUp, MotionEvent
            currentDown) {
        if (!alwaysInBiggerTapRegion) {
            return false;
        }

        if (currentDown.getEventTime() - previousUp.getEventTime() > doubleTapTimeout) {
            return false;
        }

        int deltaX = (int) firstDown.getX() - (int) currentDown.getX();
        int deltaY = (int) firstDown.getY() - (int) currentDown.getY();
        return (deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquare);
    }


    /**
     * Clears the pending messages and flags but keeps the recorded events. With message 1 gone,
     * the next down cannot complete a double tap.
     */
    private void cancel() {
        handler.removeMessages(1);
        handler.removeMessages(2);
        alwaysInTapRegion = false;
        alwaysInBiggerTapRegion = false;
        stillDown = false;
        if (inLongPress) {
            inLongPress = false;
        }
    }

}
