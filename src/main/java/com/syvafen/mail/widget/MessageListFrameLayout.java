/*
 * Touch layer over the message list that turns horizontal swipes into list actions.
 * onInterceptTouchEvent follows each gesture from its down event and, once horizontal travel
 * passes the paging slop and is greater than vertical travel, sets a SwipeState and intercepts. In
 * normal mode a left swipe gives SWIPE2EDIT; in edit modes a right swipe gives SWIPE2QUITEDIT, and
 * a left swipe over a real item gives SWIPE2DELETE. onTouchEvent then drags the row for a delete
 * swipe, and on release either changes the fragment's operation mode or starts a Scroller
 * animation that settleRunnable drives, with updateSettleScroll copying the scroller position onto
 * the row. bindFragmentView must be called before any touch arrives.
 */
package com.syvafen.mail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Scroller;

import app.folder.ListItem;

import com.syvafen.mail.fragmentview.MessageListFragmentView;
import com.syvafen.mail.fragmentview.OperationMode;
import com.syvafen.mail.util.PushStatistics;

import java.util.HashMap;

/**
 * 本类对整个Frame添加了Swipe的支持，来实现左滑编辑模式，左滑删除，和右滑退出编辑模式的效果。
 */

public class MessageListFrameLayout extends FrameLayout {

    /**
     * The paging touch slop is used, so a swipe needs more travel than the plain slop before it
     * counts.
     */
    private final int touchSlop;
    private final int minSwipeDistance;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final Interpolator scrollInterpolator;

    private ListView listView;
    /**
     * The X where the gesture began; the release X is compared with it to find the direction, and
     * handlePointerUp moves it to the new active pointer.
     */
    private float downX;
    /**
     * In the intercept phase lastX is not updated on MOVE, so differences there are measured from
     * the down point; onTouchEvent updates it on each move, so its deltas are step by step.
     */
    private float lastX;
    private float lastY;
    private int activePointerId;
    /**
     * Once set by cancelSwipe, the intercept phase ignores the rest of the gesture until the next
     * down event clears it.
     */
    private boolean touchBlocked;
    /**
     * Null means no swipe has been chosen for the current gesture.
     */
    SwipeState swipeState;
    ListItem swipedItem;
    private View swipedView;
    /**
     * The horizontal pixel shift applied to swipedView so far, negative to the left;
     * moveSwipedView keeps it within plus or minus the row width.
     */
    private int swipeOffset;
    private VelocityTracker velocityTracker;

    /**
     * Package-visible, so the settle runnable can read the scroller's position.
     */
    final Scroller scroller;
    private final Runnable settleRunnable;
    MessageListFragmentView fragmentView;

    public MessageListFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledPagingTouchSlop();
        // 25 dp in pixels: at a density of 3 this is 75 pixels.
        minSwipeDistance = (int) (25 * context.getResources().getDisplayMetrics().density);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        scrollInterpolator = new EaseOutQuintInterpolator(this);
        scroller = new Scroller(context, scrollInterpolator);
        settleRunnable = new SwipeScrollRunnable(this);
    }

    public void bindFragmentView(MessageListFragmentView fragmentView) {
        this.fragmentView = fragmentView;
        listView = this.fragmentView.getMessageListView();
    }

    /**
     * Public so callers can abort a gesture. It stops further interception and drops the velocity
     * tracker, but leaves swipeState and the row offset untouched.
     */
    public void cancelSwipe() {
        touchBlocked = true;

        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        boolean intercepted = false;

        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // 如果正在删除或者恢复动画，立即停止，并且响应这次触摸事件
                if (swipeState == SwipeState.DELETING || swipeState == SwipeState.RESTORING) {
                    // Finishing the running animation before the reset matters: abortAnimation
                    // jumps the scroller to its end, updateSettleScroll moves the row there, and
                    // one synchronous run completes the settle step before resetTouchState clears
                    // swipedView. The pending post is then removed so it does not run again.
                    scroller.abortAnimation();
                    updateSettleScroll();
                    settleRunnable.run();
                    removeCallbacks(settleRunnable);
                }

                resetTouchState();

                // For ACTION_DOWN the action index is the only pointer, so this gesture's pointer
                // becomes the active one.
                int index = event.getActionIndex();
                downX = lastX = event.getX(index);
                lastY = event.getY(index);
                activePointerId = event.getPointerId(index);

                // 如果在编辑模式，取消掉主界面关联的手势
                if (fragmentView.getOperationMode() != OperationMode.NORMAL) {
                    fragmentView.getMainFragment().disallowSlidingMenuIntercept();
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // A gesture that ended without interception still blocks further intercept work
                // and releases the tracker.
                if (!touchBlocked) {
                    cancelSwipe();
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (!touchBlocked) {
                    int index = event.findPointerIndex(activePointerId);
                    float newX = event.getX(index);
                    float newY = event.getY(index);
                    // Because lastX and lastY were set on down and are not moved here, these are
                    // total displacements; a row has to travel more than touchSlop in total before
                    // anything is decided.
                    float xDiff = newX - lastX;
                    float yDiff = newY - lastY;
                    float xDistance = Math.abs(xDiff);
                    float yDistance = Math.abs(yDiff);

                    if (fragmentView.getOperationMode() != OperationMode.NORMAL) {
                        // The swipe has to be mostly horizontal; a right swipe quits edit mode,
                        // and a left swipe goes on to the row check below.
                        if (xDistance > touchSlop && xDistance > yDistance) {
                            if (xDiff > 0) {
                                swipeState = SwipeState.SWIPE2QUITEDIT;
                                swipeOffset = 0;
                                swipedItem = null;
                                swipedView = null;
                                intercepted = true;
                            } else {
                                // Left swipes over the header, the footer or empty space cancel
                                // the gesture in edit mode, because there is no message row to
                                // delete.
                                int position = listView.pointToPosition((int) newX, (int) newY);
                                // 如果没有点在任何 Item 上面或者点在 header 或者 footer 上面，不允许左滑删除
                                if (position == ListView.INVALID_POSITION
                                    || position < listView.getHeaderViewsCount()
                                    || position >= listView.getCount()
                                        - listView.getFooterViewsCount()) {
                                    cancelSwipe();
                                } else {
                                    swipeState = SwipeState.SWIPE2DELETE;
                                    swipeOffset = 0;
                                    swipedItem = (ListItem) listView.getItemAtPosition(position);
                                    // Child indexes count from the first visible row: with first
                                    // visible position 5 and position 7, the row is child 2.
                                    swipedView = listView.getChildAt(position
                                            - listView.getFirstVisiblePosition());
                                    intercepted = true;
                                }
                            }
                        } else if (xDistance > touchSlop) {
                            // 如果已经滑动距离比 touchSlop 大，并且没有被认为是左滑或者右滑，则取消这次操作
                            cancelSwipe();
                        }
                    } else {
                        // In normal mode only a left swipe that passes the slop and beats vertical
                        // travel starts a swipe; any other move that passes the slop cancels.
                        if (xDistance > touchSlop && xDistance > yDistance && xDiff < 0) {
                            // 如果没有点在任何 Item 上面或者点在 header 或者 footer 上面，也允许左滑进入编辑模式
                            int position = listView.pointToPosition((int) newX, (int) newY);
                            if (position == ListView.INVALID_POSITION
                                    || position < listView.getHeaderViewsCount()
                                    || position >= listView.getCount()
                                            - listView.getFooterViewsCount()) {
                                // Swiping outside a message still enters edit mode, but with no
                                // item to select.
                                swipeOffset = 0;
                                swipedItem = null;
                                swipedView = null;
                            } else {
                                swipeOffset = 0;
                                swipedItem = (ListItem) listView.getItemAtPosition(position);
                                swipedView = listView.getChildAt(position
                                        - listView.getFirstVisiblePosition());
                            }
                            swipeState = SwipeState.SWIPE2EDIT;
                            intercepted = true;
                        } else if (xDistance > touchSlop) {
                            // 如果已经滑动距离比 touchSlop 大，并且没有被认为是左滑，则取消这次操作
                            cancelSwipe();
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                if (!touchBlocked) {
                    handlePointerUp(event);
                }
                break;
        }

        // 一旦决定拦截，暂停列表更新并禁止父View拦截后续事件
        if (intercepted) {
            fragmentView.suspendUpdates();
            requestDisallowInterceptTouchEvent(true);
        } else {
            // Moves that are not intercepted are still fed to the tracker, so the velocity at
            // release includes the motion before interception.
            if (!touchBlocked) {
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.addMovement(event);
            }
        }

        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker may be null here after cancelSwipe or when this view gets events the
        // intercept phase never tracked, so it is created lazily.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);

        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(activePointerId);
                float newX = event.getX(index);
                float newY = event.getY(index);
                float deltaX = newX - lastX;

                lastX = newX;
                lastY = newY;

                // With no swipe chosen, the move is consumed and ignored; returning true keeps the
                // rest of the gesture coming to this view.
                if (swipeState == null) {
                    return true;
                }
                switch (swipeState) {
                    case SWIPE2EDIT:
                        assert fragmentView.getOperationMode() == OperationMode.NORMAL;
                        break;
                    case SWIPE2QUITEDIT:
                        assert fragmentView.getOperationMode() != OperationMode.NORMAL;
                        break;
                    case SWIPE2DELETE:
                        // deltaX is the step since the previous move, so the row follows the
                        // finger step by step.
                        moveSwipedView((int) deltaX);
                        break;
                    default:
                        // 不应该出现其它状态
                        throw new IllegalStateException("it's impossible");
                }
                return true;
            }

            case MotionEvent.ACTION_CANCEL:
                // A cancelled delete drag animates the row back; every other state is cleared at
                // once and list updates resume.
                if (swipeState == SwipeState.SWIPE2DELETE) {
                    animateRestore();
                } else {
                    clearSwipeState();
                    fragmentView.resumeUpdates();
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

            case MotionEvent.ACTION_UP: {
                int index = event.findPointerIndex(activePointerId);
                float newX = event.getX(index);
                if (swipeState == null) {
                    break;
                }
                switch (swipeState) {
                    case SWIPE2EDIT:
                        // The direction comes from the total displacement since downX, so a swipe
                        // that crossed the slop but ended right of its start does not enter edit
                        // mode.
                        if (newX < downX) {
                            // 如果左滑结束点比开始点更小，方向向左，进入编辑模式
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("show_type", fragmentView.getIsThreadMode() ? "ThreadMode"
                                    : "CardMode");
                            params.put("enter_type", "LeftSwing");
                            PushStatistics.recordEventWithParams("msg_list_change_to_editmode",
                                    params);
                            // The mode switches first; the swiped item, if any, is then added to
                            // the selection.
                            fragmentView.setOperationMode(OperationMode.NOSELECTEDEDIT);

                            // 如果恰好点在了一个 Item 上，修改该 Item 的选择状态
                            if (null != swipedItem) {
                                fragmentView.addSelectedItem(swipedItem);
                            }
                        }

                        // 不管是否左滑成功，都重置相关状态
                        clearSwipeState();
                        fragmentView.resumeUpdates();
                        break;

                    case SWIPE2QUITEDIT:
                        if (newX > downX) {
                            // 如果右滑结束点比开始点更大，方向向右，退出编辑模式
                            fragmentView.setOperationMode(OperationMode.NORMAL);
                        }
                        clearSwipeState();
                        fragmentView.resumeUpdates();
                        break;

                    case SWIPE2DELETE:
                        // The velocity is in pixels per second and capped at maxFlingVelocity.
                        float xVelocity = computeXVelocity(velocityTracker, activePointerId);
                        int xOffset = (int) (newX - downX);
                        SwipeDirection direction = getSwipeDirection(xVelocity, xOffset);
                        switch (direction) {
                            case NONE:
                                // Without a clear fling, the row is deleted only if it was dragged
                                // more than 20% of its width: for width 1000, an offset of -250
                                // deletes and -150 restores.
                                if (swipeOffset < -0.2 * swipedView.getWidth()) {
                                    animateDelete();
                                } else {
                                    animateRestore();
                                }
                                break;
                            case LEFT:
                                animateDelete();
                                break;
                            // A rightward fling restores the row.
                            default:
                                animateRestore();
                        }
                        break;

                    default:
                        // 不应该出现其它状态
                        throw new IllegalStateException("it's impossible");
                }

                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(event);
                break;
        }

        // Every event is consumed once this view handles touches, so the list below never receives
        // the gesture.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // After each layout pass the swiped row is shifted by the whole current swipeOffset.
        if (null != swipedView) {
            swipedView.offsetLeftAndRight(swipeOffset);
        }
    }

    /**
     * The new offset is clamped to plus or minus the row width and only the difference is applied.
     * For width 1000, an offset of -950 and a delta of -100 clamp to -1000, moving the row by -50.
     */
    private void moveSwipedView(int deltaX) {
        int newSwipeOffset = swipeOffset + deltaX;

        // 防止滑动超出条目宽度
        if (newSwipeOffset < -swipedView.getWidth()) {
            newSwipeOffset = -swipedView.getWidth();
        } else if (newSwipeOffset > swipedView.getWidth()) {
            newSwipeOffset = swipedView.getWidth();
        }

        swipedView.offsetLeftAndRight(newSwipeOffset - swipeOffset);
        this.swipeOffset = newSwipeOffset;
        invalidate();
    }

    private void animateDelete() {
        assert swipeState == SwipeState.SWIPE2DELETE;
        PushStatistics.recordEvent("msg_list_editmode_left_swing_to_delete");
        swipeState = SwipeState.DELETING;

        // startScroll takes a distance, not a target: with offset -300 and width 1000 it scrolls
        // -700 over 200 ms, ending at -1000.
        int destOffset = -swipedView.getWidth() - swipeOffset;
        scroller.startScroll(swipeOffset, 0, destOffset, 0, 200);
        // The settle runnable is posted to the message queue instead of being run inline, so the
        // animation advances from the UI loop.
        post(settleRunnable);
    }

    private void animateRestore() {
        assert swipeState == SwipeState.SWIPE2DELETE;
        swipeState = SwipeState.RESTORING;

        // The distance back to 0 is the negated offset, so an offset of -300 scrolls +300.
        int destOffset = 0 - swipeOffset;
        scroller.startScroll(swipeOffset, 0, destOffset, 0, 200);
        post(settleRunnable);
    }

    private float computeXVelocity(VelocityTracker velocityTracker, int activePointerId) {
        // Units of 1000 give pixels per second, the same units as the ViewConfiguration fling
        // limits.
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        return velocityTracker.getXVelocity(activePointerId);
    }

    private SwipeDirection getSwipeDirection(float xVelocity, int xDiff) {
        // Distance and speed must both reach their minimums; with minSwipeDistance at 75, a
        // 40-pixel swipe returns NONE however fast it was.
        if (Math.abs(xDiff) < minSwipeDistance || Math.abs(xVelocity) < minFlingVelocity) {
            return SwipeDirection.NONE;
        }

        return xVelocity > 0 ? SwipeDirection.RIGHT : SwipeDirection.LEFT;
    }

    private void resetTouchState() {
        activePointerId = -1;
        touchBlocked = false;
        clearSwipeState();

        if (velocityTracker != null) {
            // The tracker is cleared rather than recycled, so it is reused for the new gesture.
            velocityTracker.clear();
        }
    }

    /**
     * Only the fields are reset; the row is not moved back, so callers must first animate or
     * settle it if it was offset.
     */
    final void clearSwipeState() {
        swipeState = null;
        swipedView = null;
        swipedItem = null;
        swipeOffset = 0;
    }

    private void handlePointerUp(MotionEvent event) {
        int ptrIndex = event.getActionIndex();
        int ptrId = event.getPointerId(ptrIndex);

        // 当前抬起的是一根“活动”的手指，选取另一根手指作为活动手指
        if (ptrId == activePointerId) {
            int newIndex;
            // If the active pointer lifts, another pointer takes over: index 1 when index 0
            // lifted, otherwise index 0. Resetting downX and lastX to that pointer measures
            // direction from the handover point, and clearing the tracker stops the jump from
            // counting as velocity.
            if (ptrIndex == 0) {
                newIndex = 1;
            } else {
                newIndex = 0;
            }

            lastX = downX = event.getX(newIndex);
            lastY = event.getY(newIndex);
            activePointerId = event.getPointerId(newIndex);

            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    /**
     * 将 scroller 的当前位置同步到 swipedView 的偏移上。
     */
    final void updateSettleScroll() {
        // Applies only the change from the previous offset, because offsetLeftAndRight is
        // relative.
        final int newOffset = scroller.getCurrX();
        swipedView.offsetLeftAndRight(newOffset - swipeOffset);
        swipeOffset = newOffset;
        invalidate();
    }
}
