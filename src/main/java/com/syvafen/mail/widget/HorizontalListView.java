/*
 * An AdapterView that places adapter items in one row from the left padding and scrolls by moving
 * its children, not by scrolling the view. layoutChildren rebuilds the row from firstPosition, or
 * from a pending sync position, through fillRight and correctGaps, and reuses views via the
 * Recycler. trackMotionScroll moves the row during drags and flings, adding items that come in and
 * recycling those that leave. Touch handling is a state machine in pressedState, shared with the
 * runnables posted for tap and long press; computeScroll drives flings from the Scroller.
 * setSelection and onRestoreInstanceState both request a position through needsSync, which the
 * next layout applies.
 */
package com.syvafen.mail.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A list that lays its items out in one row from left to right and scrolls horizontally: drag,
 * fling, tap (item click), long press, recycling of item views, and saving of the scroll position.
 * The delayed touch checks are PerformPressRunnable (tap), LongPressCheckRunnable (long press),
 * PressCheckRunnable, ItemClickRunnable and DelayedPressReset; adapter changes come through
 * AdapterDataObserver.
 *
 * pressedState is -1 at rest, 0 after a down, 1 once the tap timeout passed, 2 while waiting for a
 * long press to be decided, 3 while dragging and 4 while flinging. The scroll listener's
 * onItemClick gets the scroll state (0 idle, 1 touch scroll, 2 fling) and onItemLongClick the
 * first visible position, the visible count and the item count.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    static final int TOUCH_REST = -1;
    static final int TOUCH_DOWN = 0;
    static final int TOUCH_TAP = 1;
    static final int TOUCH_DONE_WAITING = 2;
    static final int TOUCH_DRAGGING = 3;
    static final int TOUCH_FLINGING = 4;

    static final int SCROLL_IDLE = 0;
    static final int SCROLL_TOUCH = 1;
    static final int SCROLL_FLING = 2;

    ListAdapter adapter;
    boolean dataChanged;
    int itemCount;
    int oldItemCount;
    boolean keepStateOnChange;
    /**
     * syncPosition and syncOffset are read only by the next layoutChildren while needsSync is set.
     */
    int syncPosition = -1;
    long syncRowId = Long.MIN_VALUE;
    int selectedPosition = -1;
    long selectedRowId = Long.MIN_VALUE;
    /**
     * Set by setSelection and onRestoreInstanceState, and cleared by the layout that applies the
     * sync.
     */
    boolean needsSync;
    /**
     * Adapter position of child 0; the child at index i always shows position firstPosition + i.
     */
    int firstPosition;
    /**
     * Position under the last down event, or -1 when the down hit no visible child.
     */
    int motionPosition = -1;
    int pressedState = TOUCH_REST;
    int pressElapsed;
    /**
     * The DelayedPressReset posted by onTap, kept so that a newer tap or a detach can remove it.
     */
    Runnable pendingPress;
    /**
     * The theme's list selector, drawn behind the pressed item; it may be null.
     */
    Drawable selector;

    /** Left of the synced item, from the left padding. */
    private int syncOffset;
    /**
     * Bounds of the pressed item; an empty rect hides the selector in dispatchDraw.
     */
    private final Rect selectorRect = new Rect();
    private int itemMargin;
    private ViewRecycleListener recycleListener;
    private ItemActionListener scrollListener;
    private int scrollState = SCROLL_IDLE;
    private AdapterDataObserver dataObserver;
    private final Recycler recycler = new Recycler();
    private final ItemAccessibilityDelegate accessibilityDelegate;
    /**
     * Guards layoutChildren against re-entry, for example from a requestLayout made inside
     * adapter.getView.
     */
    private boolean inLayout;

    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * The Scroller's x from the previous frame; the fling starts at 0, so each frame moves the row
     * by the difference.
     */
    private int lastFlingX;
    private float downX;
    private float downY;
    private float lastMotionX;
    private PerformPressRunnable pendingTap;
    private LongPressCheckRunnable pendingLongPress;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        scroller = new Scroller(context);
        accessibilityDelegate = new ItemAccessibilityDelegate(this);

        // Reads android:listSelector from the current theme.
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.listSelector});
        selector = a.getDrawable(0);
        a.recycle();
        if (selector != null) {
            // With the callback set and verifyDrawable accepting it, state changes of the selector
            // invalidate this view.
            selector.setCallback(this);
        }

        setClickable(true);
        setFocusableInTouchMode(true);
        setWillNotDraw(false);
    }

    public void setItemMargin(int itemMargin) {
        this.itemMargin = itemMargin;
        requestLayout();
    }

    public void setRecyclerListener(ViewRecycleListener listener) {
        this.recycleListener = listener;
    }

    public void setOnScrollListener(ItemActionListener listener) {
        this.scrollListener = listener;
        // Reports the current window at once so the new listener starts with the same first
        // position, visible count and item count as the list.
        invokeOnScroll();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter's observer is removed first so that the old adapter stops notifying this
        // view.
        if (this.adapter != null && dataObserver != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        // resetList moves the current children to the scrap heap and recycler.clear then drops
        // them, so views built by the old adapter are never given to the new one.
        resetList();
        recycler.clear();

        this.adapter = adapter;
        // Makes the next layoutChildren scrap every child instead of reusing children by position.
        dataChanged = true;

        if (adapter != null) {
            itemCount = adapter.getCount();
            keepStateOnChange = adapter.hasStableIds();
            dataObserver = new AdapterDataObserver(this);
            adapter.registerDataSetObserver(dataObserver);
        } else {
            itemCount = 0;
            keepStateOnChange = false;
        }

        updateEmptyState();
        requestLayout();
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        // With no children this gives firstPosition - 1.
        return firstPosition + getChildCount() - 1;
    }

    @Override
    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    @Override
    public long getSelectedItemId() {
        return selectedRowId;
    }

    @Override
    public View getSelectedView() {
        if (selectedPosition < 0) {
            return null;
        }
        // getChildAt returns null when the selected item is scrolled out of view.
        return getChildAt(selectedPosition - firstPosition);
    }

    /**
     * Scrolls so that the item at position is the first one, at the left padding. A negative
     * position clears the selection.
     */
    @Override
    public void setSelection(int position) {
        // A negative position only clears the selection; the row does not move.
        if (position < 0) {
            selectedPosition = -1;
            selectedRowId = Long.MIN_VALUE;
            invalidate();
            return;
        }
        // Positions past the end, or any position without an adapter, are ignored.
        if (adapter == null || position >= itemCount) {
            return;
        }
        // In touch mode the list only scrolls and the selection is not stored.
        if (!isInTouchMode()) {
            selectedPosition = position;
            selectedRowId = adapter.getItemId(position);
        }
        stopFling();
        // Applied on the next layout: offset 0 puts the item's left edge at the left padding, and
        // correctGaps may move it right near the end. With 10 items 100 px wide, no margin and a
        // 300 px list, setSelection(9) places item 9 at 0..100, then correctGaps moves it to
        // 200..300 and fills items 8 and 7 to its left.
        syncPosition = position;
        syncRowId = adapter.getItemId(position);
        syncOffset = 0;
        needsSync = true;
        requestLayout();
    }

    @Override
    public int getPositionForView(View view) {
        View listItem = view;
        ViewParent parent = listItem.getParent();
        // Climbs from the view until it reaches this list; a chain that ends at a null or a
        // non-View parent means the view is not inside the list.
        while (parent != this) {
            if (!(parent instanceof View)) {
                return INVALID_POSITION;
            }
            listItem = (View) parent;
            parent = listItem.getParent();
        }
        final int index = indexOfChild(listItem);
        // The child's index is turned into an adapter position through firstPosition.
        return index < 0 ? INVALID_POSITION : firstPosition + index;
    }

    /**
     * The adapter position of the child under (x, y), or -1.
     */
    int pointToPosition(int x, int y) {
        final Rect frame = new Rect();
        // Searched from the last child down so that an overlapping later child wins; hidden
        // children never match, and the hit rects are in this view's coordinates.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return firstPosition + i;
                }
            }
        }
        return INVALID_POSITION;
    }

    /**
     * Whether a drag may scroll the content in the given direction (negative: towards the first
     * item, positive: towards the last). The list itself allows both; subclasses may refuse.
     */
    protected boolean allowScroll(int direction) {
        return true;
    }

    int windowAttachCount() {
        return getWindowAttachCount();
    }

    // ------------------------------------------------------------------ state

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final ListState state = new ListState(superState);
        // offset is the first child's left edge relative to the left padding, negative when it is
        // partly scrolled off: a child at left -40 with padding 0 saves -40 and is later placed at
        // padding + (-40).
        if (getChildCount() > 0 && itemCount > 0 && adapter != null) {
            state.position = firstPosition;
            state.offset = getChildAt(0).getLeft() - getPaddingLeft();
            state.rowId = adapter.getItemId(firstPosition);
        } else {
            // An empty list saves position 0, so a restore starts at the beginning.
            state.position = 0;
            state.offset = 0;
            state.rowId = Long.MIN_VALUE;
        }
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof ListState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        final ListState listState = (ListState) state;
        super.onRestoreInstanceState(listState.getSuperState());
        // A running fling is stopped so that it cannot move the row away from the restored
        // position before the layout applies it.
        stopFling();
        syncPosition = listState.position;
        syncOffset = listState.offset;
        syncRowId = listState.rowId;
        needsSync = true;
        requestLayout();
    }

    static class ListState extends View.BaseSavedState {
        int position;
        int offset;
        long rowId;

        ListState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        private ListState(Parcel in) {
            super(in);
            position = in.readInt();
            offset = in.readInt();
            rowId = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(position);
            out.writeInt(offset);
            out.writeLong(rowId);
        }

        public static final Parcelable.Creator<ListState> CREATOR = new Parcelable.Creator<ListState>() {
            @Override
            public ListState createFromParcel(Parcel in) {
                return new ListState(in);
            }

            @Override
            public ListState[] newArray(int size) {
                return new ListState[size];
            }
        };
    }

    // ------------------------------------------------------------------ layout

    void resetList() {
        // Children are scrapped before removal so that the adapter can get them back through
        // getScrap.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            recycler.addScrap(getChildAt(i));
        }
        removeAllViewsInLayout();
        firstPosition = 0;
        // With no children left there is nothing to reuse by position, so the data-changed flag is
        // dropped.
        dataChanged = false;
        needsSync = false;
        selectedPosition = -1;
        selectedRowId = Long.MIN_VALUE;
        selectorRect.setEmpty();
        invalidate();
    }

    void updateEmptyState() {
        final View emptyView = getEmptyView();
        if (emptyView != null) {
            // Only when an empty view is set: the list hides itself (GONE) and shows the empty
            // view when there is no adapter or it has no items.
            final boolean empty = adapter == null || adapter.isEmpty();
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int childWidth = 0;
        int childHeight = 0;
        // The first item is measured only when a dimension must come from the content, that is
        // when the width is unspecified or the height is not exact.
        if (adapter != null && itemCount > 0
                && (widthMode == MeasureSpec.UNSPECIFIED || heightMode != MeasureSpec.EXACTLY)) {
            View child = getChildAt(0);
            if (child == null) {
                // When no child is laid out yet, item 0 is built and measured with an unspecified
                // height hint, so measureItem leaves its height unspecified unless its params give
                // a fixed size.
                child = obtainView(0);
                measureItem(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                // Scrapped right away so that the first layout can reuse the view through
                // obtainView.
                recycler.addScrap(child);
            }
            childWidth = child.getMeasuredWidth();
            childHeight = child.getMeasuredHeight();
        }

        if (widthMode == MeasureSpec.UNSPECIFIED) {
            // An unspecified width makes the list one item wide plus padding; an AT_MOST width
            // takes the whole size offered.
            width = getPaddingLeft() + getPaddingRight() + childWidth;
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            final int wanted = getPaddingTop() + getPaddingBottom() + childHeight;
            // With padding 8 + 8, a 60 px item and AT_MOST 50, the height is min(76, 50) = 50;
            // with UNSPECIFIED it is 76.
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChildren();
    }

    /**
     * Lays the items out again from the first visible one (or from the position to sync to),
     * reusing the current children for the same positions unless the data changed.
     */
    void layoutChildren() {
        if (inLayout) {
            return;
        }
        inLayout = true;
        try {
            invalidate();
            // With no items the row is cleared and the listener is told there are no visible
            // children.
            if (adapter == null || itemCount == 0) {
                resetList();
                invokeOnScroll();
                return;
            }

            int position;
            int start;
            // A pending sync wins; otherwise the first child keeps its current left edge, so a
            // relayout does not make the row jump.
            if (needsSync) {
                position = syncPosition;
                start = getPaddingLeft() + syncOffset;
                needsSync = false;
            } else if (getChildCount() > 0) {
                position = firstPosition;
                start = getChildAt(0).getLeft();
            } else {
                position = firstPosition;
                start = getPaddingLeft();
            }
            // Clamps after the data shrank: with firstPosition 12 and 5 items, layout starts from
            // item 4 at the left padding, and correctGaps then fills leftwards.
            if (position >= itemCount) {
                position = itemCount - 1;
                start = getPaddingLeft();
            }
            if (position < 0) {
                position = 0;
                start = getPaddingLeft();
            }

            final int childCount = getChildCount();
            // After a data change every child goes to the scrap heap and comes back only by view
            // type through adapter.getView. Otherwise fillActive keys the children by their old
            // positions, which must happen before firstPosition is replaced, and detaches them so
            // makeAndAddView can reattach the same view for the same position without asking the
            // adapter.
            if (dataChanged) {
                for (int i = 0; i < childCount; i++) {
                    recycler.addScrap(getChildAt(i));
                }
                removeAllViewsInLayout();
            } else {
                recycler.fillActive(firstPosition, this);
                detachAllViewsFromParent();
            }

            // Must be set before fillRight, whose children are appended in position order starting
            // here.
            firstPosition = position;
            fillRight(position, start);
            correctGaps();
            // Views from the previous layout that were not placed again leave the list and go to
            // the scrap heap.
            recycler.scrapActive(this);
            dataChanged = false;

            // While a press is undecided (states 0 to 2), the selector is placed over the pressed
            // item again, because the layout may have moved it.
            if (pressedState >= TOUCH_DOWN && pressedState <= TOUCH_DONE_WAITING) {
                final View pressed = getChildAt(motionPosition - firstPosition);
                if (pressed != null) {
                    positionSelector(motionPosition, pressed);
                }
            }
            invokeOnScroll();
        } finally {
            inLayout = false;
        }
    }

    private void fillRight(int position, int left) {
        final int end = getWidth() - getPaddingRight();
        int x = left;
        int pos = position;
        // Stops at the right edge or after the last item; the last child may stick out past the
        // edge. itemMargin is the gap between neighbours.
        while (x < end && pos < itemCount) {
            final View child = makeAndAddView(pos, x, true);
            x = child.getRight() + itemMargin;
            pos++;
        }
    }

    private void fillLeft(int position, int right) {
        final int start = getPaddingLeft();
        int x = right;
        int pos = position;
        // Each child is inserted at index 0 and firstPosition moves down with it, so child order
        // still matches positions.
        while (x > start && pos >= 0) {
            final View child = makeAndAddView(pos, x, false);
            x = child.getLeft() - itemMargin;
            firstPosition = pos;
            pos--;
        }
    }

    /**
     * Closes a gap before the first item or after the last one by moving the row, and fills in
     * what that move uncovers.
     */
    private void correctGaps() {
        final int count = getChildCount();
        if (count == 0) {
            return;
        }
        final int start = getPaddingLeft();
        final int end = getWidth() - getPaddingRight();
        int firstLeft = getChildAt(0).getLeft();
        // A gap before item 0 is closed by pulling the whole row left to the padding.
        if (firstPosition == 0 && firstLeft > start) {
            offsetChildren(start - firstLeft);
        }
        final int lastRight = getChildAt(getChildCount() - 1).getRight();
        firstLeft = getChildAt(0).getLeft();
        // A gap after the last item is closed by moving the row right, but only when there is
        // content before the start. With start 0, end 300, item 0 at left -50 and the last right
        // edge at 250, delta = min(50, 50) = 50.
        if (firstPosition + getChildCount() == itemCount && lastRight < end
                && (firstPosition > 0 || firstLeft < start)) {
            int delta = end - lastRight;
            if (firstPosition == 0) {
                delta = Math.min(delta, start - firstLeft);
            }
            offsetChildren(delta);
            if (firstPosition > 0) {
                // Items uncovered on the left are filled in; when that reaches item 0 and the
                // content is narrower than the list, the row is pulled back to the left padding.
                fillLeft(firstPosition - 1, getChildAt(0).getLeft() - itemMargin);
                firstLeft = getChildAt(0).getLeft();
                if (firstPosition == 0 && firstLeft > start) {
                    offsetChildren(start - firstLeft);
                }
            }
        }
    }

    private View makeAndAddView(int position, int x, boolean flowRight) {
        // The view this position had in the last layout is preferred; it was only detached, so
        // attachViewToParent takes it back without a new layout request.
        View child = recycler.getActive(position);
        final boolean reused = child != null;
        if (!reused) {
            child = obtainView(position);
        }

        final LayoutParams lp = (LayoutParams) child.getLayoutParams();

        // -1 appends when filling rightwards and 0 prepends when filling leftwards, keeping child
        // index in step with position.
        final int index = flowRight ? -1 : 0;
        if (reused) {
            attachViewToParent(child, index, lp);
        } else {
            addViewInLayout(child, index, lp, true);
        }
        child.setAccessibilityDelegate(accessibilityDelegate);

        // The room for the height is the list's inner height; the width comes from the item's own
        // params in measureItem.
        measureItem(child, MeasureSpec.makeMeasureSpec(
                getHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        final int width = child.getMeasuredWidth();
        final int height = child.getMeasuredHeight();
        // When filling leftwards, x is the item's right edge.
        final int left = flowRight ? x : x - width;
        // Every item is top-aligned at the top padding.
        final int top = getPaddingTop();
        child.layout(left, top, left + width, top + height);
        return child;
    }

    /**
     * Measures an item. heightSpecHint gives the room the list has; the item's own layout params
     * say how much of it the item takes.
     */
    private void measureItem(View child, int heightSpecHint) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        final int availableWidth = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
        final int widthSpec;
        // Width: a fixed size is exact; MATCH_PARENT takes the inner width once the list has a
        // width; anything else, including MATCH_PARENT before the first layout, is measured
        // unspecified.
        if (lp.width > 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
        } else if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT && availableWidth > 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY);
        } else {
            widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        final int heightSpec;
        final int room = MeasureSpec.getSize(heightSpecHint);
        final boolean roomKnown = MeasureSpec.getMode(heightSpecHint) != MeasureSpec.UNSPECIFIED;
        // Height: a fixed size is exact; MATCH_PARENT fills the room; WRAP_CONTENT gets at most
        // the room; with no room known, as in onMeasure, it is unspecified.
        if (lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT && roomKnown) {
            heightSpec = MeasureSpec.makeMeasureSpec(room, MeasureSpec.EXACTLY);
        } else if (roomKnown) {
            heightSpec = MeasureSpec.makeMeasureSpec(room, MeasureSpec.AT_MOST);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(widthSpec, heightSpec);
    }

    private View obtainView(int position) {
        final int type = adapter.getItemViewType(position);
        // A negative view type gets no scrap view, and addScrap never files such a view, so it is
        // never recycled.
        final View scrap = type >= 0 ? recycler.getScrap(type) : null;
        final View child = adapter.getView(position, scrap, this);
        // A scrap view the adapter did not use goes back to the heap.
        if (scrap != null && child != scrap) {
            recycler.putBack(scrap, type);
        }

        final ViewGroup.LayoutParams params = child.getLayoutParams();
        final LayoutParams lp;
        if (params instanceof LayoutParams) {
            lp = (LayoutParams) params;
        } else if (params != null) {
            lp = new LayoutParams(params.width, params.height);
        } else {
            lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The view type is kept in the params so that addScrap files the view under the right type
        // later.
        lp.viewType = type;
        child.setLayoutParams(lp);
        return child;
    }

    private void offsetChildren(int delta) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            getChildAt(i).offsetLeftAndRight(delta);
        }
    }

    /**
     * Moves the row by delta pixels (positive moves the items to the right, showing earlier
     * ones), recycling the items that leave and adding those that come in. Returns true when the
     * row hit its first or last item and could not move all the way.
     */
    private boolean trackMotionScroll(int delta) {
        final int count = getChildCount();
        // No children counts as being at an edge, so a fling stops; a zero delta is not an edge.
        if (count == 0 || delta == 0) {
            return count == 0;
        }
        final int start = getPaddingLeft();
        final int end = getWidth() - getPaddingRight();
        final int firstLeft = getChildAt(0).getLeft();
        final int lastRight = getChildAt(count - 1).getRight();

        int moved = delta;
        // Movement is clamped at the ends. With firstPosition 0, first left -30, start 0 and delta
        // 80, the row moves 30 and the call returns true; with the first item already at start, it
        // moves 0 and returns true at once.
        if (delta > 0 && firstPosition == 0) {
            moved = Math.min(delta, Math.max(0, start - firstLeft));
        } else if (delta < 0 && firstPosition + count == itemCount) {
            moved = Math.max(delta, Math.min(0, end - lastRight));
        }
        if (moved == 0) {
            return true;
        }

        offsetChildren(moved);

        if (moved < 0) {
            // Children whose right edge passed the start are recycled, always keeping one, and new
            // items are filled in after the last child.
            while (getChildCount() > 1 && getChildAt(0).getRight() < start) {
                final View child = getChildAt(0);
                removeViewInLayout(child);
                recycler.addScrap(child);
                firstPosition++;
            }
            final View last = getChildAt(getChildCount() - 1);
            fillRight(firstPosition + getChildCount(), last.getRight() + itemMargin);
        } else {
            // Children whose left edge passed the end are recycled, keeping one, and earlier items
            // are filled in before the first child.
            while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() > end) {
                final View child = getChildAt(getChildCount() - 1);
                removeViewInLayout(child);
                recycler.addScrap(child);
            }
            fillLeft(firstPosition - 1, getChildAt(0).getLeft() - itemMargin);
        }

        // Once the row moves, the selector of an undecided press is hidden.
        if (pressedState >= TOUCH_DOWN && pressedState <= TOUCH_DONE_WAITING) {
            selectorRect.setEmpty();
        }
        invokeOnScroll();
        invalidate();
        // True when the move was clamped, which is how computeScroll ends a fling at the first or
        // last item.
        return moved != delta;
    }

    private void invokeOnScroll() {
        if (scrollListener != null) {
            scrollListener.onScroll(this, firstPosition, getChildCount(), itemCount);
        }
    }

    private void reportScrollState(int state) {
        // Only real changes of the scroll state reach the listener.
        if (state != scrollState) {
            scrollState = state;
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    // ------------------------------------------------------------------ touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || adapter == null) {
            return false;
        }
        final float x = ev.getX();
        final float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                obtainVelocityTracker().addMovement(ev);
                downX = x;
                downY = y;
                lastMotionX = x;
                // A down during a fling catches it: the fling stops and the gesture is claimed as
                // a drag, so children never see this touch.
                if (pressedState == TOUCH_FLINGING) {
                    stopFling();
                    pressedState = TOUCH_DRAGGING;
                    reportScrollState(SCROLL_TOUCH);
                    return true;
                }
                // Otherwise the children keep the events; only the position under the finger is
                // recorded.
                motionPosition = pointToPosition((int) x, (int) y);
                pressedState = TOUCH_DOWN;
                return false;

            case MotionEvent.ACTION_MOVE:
                obtainVelocityTracker().addMovement(ev);
                if (pressedState >= TOUCH_DOWN && pressedState <= TOUCH_DONE_WAITING) {
                    // The gesture is taken from the children once it passes the slop sideways.
                    return maybeStartDragging(x, y);
                }
                return pressedState == TOUCH_DRAGGING;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressedState = TOUCH_REST;
                recycleVelocityTracker();
                return false;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            // A disabled but clickable list still consumes touches, but does nothing with them.
            return isClickable() || isLongClickable();
        }
        if (adapter == null) {
            return false;
        }
        obtainVelocityTracker().addMovement(ev);
        final float x = ev.getX();
        final float y = ev.getY();

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = x;
                downY = y;
                lastMotionX = x;
                // The drag case covers a fling already caught in onInterceptTouchEvent, which set
                // pressedState to TOUCH_DRAGGING before this down arrived.
                if (pressedState == TOUCH_FLINGING || pressedState == TOUCH_DRAGGING) {
                    // A fling caught by this touch (maybe already in onInterceptTouchEvent).
                    stopFling();
                    pressedState = TOUCH_DRAGGING;
                    reportScrollState(SCROLL_TOUCH);
                    break;
                }
                motionPosition = pointToPosition((int) x, (int) y);
                pressedState = TOUCH_DOWN;
                // Press feedback is posted after the tap timeout, only for an enabled item and
                // while the data is unchanged.
                if (motionPosition >= 0 && !dataChanged && adapter.isEnabled(motionPosition)) {
                    pendingTap = new PerformPressRunnable(this);
                    postDelayed(pendingTap, ViewConfiguration.getTapTimeout());
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (pressedState >= TOUCH_DOWN && pressedState <= TOUCH_DONE_WAITING) {
                    maybeStartDragging(x, y);
                } else if (pressedState == TOUCH_DRAGGING) {
                    // lastMotionX moves only when the integer delta is nonzero, so movements under
                    // one pixel add up instead of being lost.
                    final int delta = (int) (x - lastMotionX);
                    if (delta != 0) {
                        lastMotionX = x;
                        trackMotionScroll(delta);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (pressedState >= TOUCH_DOWN && pressedState <= TOUCH_DONE_WAITING) {
                    onTap();
                } else if (pressedState == TOUCH_DRAGGING) {
                    final VelocityTracker tracker = obtainVelocityTracker();
                    // Velocity in pixels per second, capped at the system maximum.
                    tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final int velocity = (int) tracker.getXVelocity();
                    // Flings only above the minimum speed and with children present. A finger
                    // moving right gives positive velocity, growing x and positive deltas, which
                    // show earlier items.
                    if (Math.abs(velocity) > minFlingVelocity && getChildCount() > 0) {
                        lastFlingX = 0;
                        // The range is unbounded; the fling is ended at the first or last item by
                        // trackMotionScroll's result in computeScroll.
                        scroller.fling(0, 0, velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                        pressedState = TOUCH_FLINGING;
                        reportScrollState(SCROLL_FLING);
                        invalidate();
                    } else {
                        pressedState = TOUCH_REST;
                        reportScrollState(SCROLL_IDLE);
                    }
                } else {
                    pressedState = TOUCH_REST;
                }
                recycleVelocityTracker();
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                cancelPress();
                if (pressedState == TOUCH_DRAGGING) {
                    reportScrollState(SCROLL_IDLE);
                }
                // A cancel leaves a running fling in place.
                if (pressedState != TOUCH_FLINGING) {
                    pressedState = TOUCH_REST;
                }
                recycleVelocityTracker();
                break;
            }
        }
        return true;
    }

    /**
     * Starts a drag once the finger moved past the touch slop, more sideways than up or down, in
     * a direction allowScroll accepts.
     */
    private boolean maybeStartDragging(float x, float y) {
        final float dx = x - downX;
        final float dy = y - downY;
        // With a slop of 16, dx 20 and dy 25 is not a drag (more vertical than sideways), while dx
        // 20 and dy 5 is.
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        // A finger moving right (dx > 0) shows earlier items, which is direction -1 for
        // allowScroll.
        if (!allowScroll(dx > 0 ? -1 : 1)) {
            return false;
        }
        cancelPress();
        pressedState = TOUCH_DRAGGING;
        lastMotionX = x;
        final ViewParent parent = getParent();
        if (parent != null) {
            // Keeps a parent, such as a vertical scroller, from taking over the gesture while
            // dragging.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        reportScrollState(SCROLL_TOUCH);
        return true;
    }

    private void onTap() {
        final int position = motionPosition;
        final View child = getChildAt(position - firstPosition);
        // Items holding focusable content are not clicked by the list.
        if (child != null && !child.hasFocusable()) {
            if (pressedState != TOUCH_DOWN) {
                child.setPressed(false);
            }
            final ItemClickRunnable performClick = new ItemClickRunnable(this);
            performClick.position = position;

            // In states 0 and 1, the check pending in that state is cancelled (the tap runnable in
            // state 0, the long-press check in state 1). The item is shown pressed, and
            // DelayedPressReset clicks it after the pressed-state duration. In state 2 the click
            // runs at once.
            if (pressedState == TOUCH_DOWN || pressedState == TOUCH_TAP) {
                removeCallbacks(pressedState == TOUCH_DOWN ? pendingTap : pendingLongPress);
                if (!dataChanged && position < itemCount && adapter.isEnabled(position)) {
                    pressedState = TOUCH_TAP;
                    setPressed(true);
                    positionSelector(position, child);
                    child.setPressed(true);
                    if (selector != null) {
                        final Drawable d = selector.getCurrent();
                        if (d instanceof TransitionDrawable) {
                            ((TransitionDrawable) d).resetTransition();
                        }
                    }
                    // Only one delayed reset is pending at any time.
                    if (pendingPress != null) {
                        removeCallbacks(pendingPress);
                    }
                    pendingPress = new DelayedPressReset(this, child, performClick);
                    postDelayed(pendingPress, ViewConfiguration.getPressedStateDuration());
                } else {
                    pressedState = TOUCH_REST;
                }
                return;
            } else if (!dataChanged && position < itemCount && adapter.isEnabled(position)) {
                performClick.run();
            }
        }
        // Reached after an immediate click, or when there was no child or it holds focusable
        // content.
        pressedState = TOUCH_REST;
        setPressed(false);
        if (pendingLongPress != null) {
            removeCallbacks(pendingLongPress);
        }
    }

    /**
     * Used when a drag starts and on cancel: it drops the pending tap and long-press checks,
     * clears the pressed look of the list and the item, and hides the selector.
     */
    private void cancelPress() {
        if (pendingTap != null) {
            removeCallbacks(pendingTap);
        }
        if (pendingLongPress != null) {
            removeCallbacks(pendingLongPress);
        }
        setPressed(false);
        final View child = getChildAt(motionPosition - firstPosition);
        if (child != null) {
            child.setPressed(false);
        }
        selectorRect.setEmpty();
        invalidate();
    }

    void postLongPress() {
        pendingLongPress = new LongPressCheckRunnable(this);
        // Runs after the system long-press timeout.
        postDelayed(pendingLongPress, ViewConfiguration.getLongPressTimeout());
    }

    static boolean dispatchLongPress(HorizontalListView listView, View child, int position, long id) {
        return listView.performLongPress(child, position, id);
    }

    static void setItemPressed(HorizontalListView listView, int position, View child) {
        listView.positionSelector(position, child);
    }

    private boolean performLongPress(View child, int position, long id) {
        boolean handled = false;
        final OnItemLongClickListener listener = getOnItemLongClickListener();
        if (listener != null) {
            handled = listener.onItemLongClick(this, child, position, id);
        }
        // Haptic feedback only when the listener consumed the long press.
        if (handled) {
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
        return handled;
    }

    private void positionSelector(int position, View child) {
        selectorRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
        if (selector != null) {
            selector.setBounds(selectorRect);
        }
        invalidate();
    }

    private void stopFling() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // Idle is reported only when a fling was actually running.
        if (pressedState == TOUCH_FLINGING) {
            pressedState = TOUCH_REST;
            reportScrollState(SCROLL_IDLE);
        }
    }

    @Override
    public void computeScroll() {
        // Called while the view draws; it does work only during a fling.
        if (pressedState != TOUCH_FLINGING) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            final int x = scroller.getCurrX();
            // The Scroller gives the distance since the fling began, turned here into a per-frame
            // delta: currX 120 and then 150 moves the row 30.
            final int delta = x - lastFlingX;
            lastFlingX = x;
            final boolean atEdge = trackMotionScroll(delta);
            // Invalidating asks for the next frame; hitting an edge or the scroller finishing ends
            // the fling.
            if (!atEdge && !scroller.isFinished()) {
                invalidate();
                return;
            }
        }
        stopFling();
    }

    private VelocityTracker obtainVelocityTracker() {
        // Obtained lazily and released on up and cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        return velocityTracker;
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    // ------------------------------------------------------------------ drawing

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn before the children so the selector sits behind them, and only while the list is
        // pressed with a placed rect.
        if (selector != null && isPressed() && !selectorRect.isEmpty()) {
            selector.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (selector != null) {
            // The selector follows the list's drawable state, such as pressed.
            selector.setState(getDrawableState());
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the selector here lets its invalidations redraw this view.
        return who == selector || super.verifyDrawable(who);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending touch runnables and any fling so that none runs after detach.
        removeCallbacks(pendingTap);
        removeCallbacks(pendingLongPress);
        if (pendingPress != null) {
            removeCallbacks(pendingPress);
            pendingPress = null;
        }
        stopFling();
        pressedState = TOUCH_REST;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Items default to their own width and the list's full height.
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of any other type are converted by generateLayoutParams, which keeps width and
        // height.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p.width, p.height);
    }

    /**
     * Layout params of an item: the adapter's view type, so the view goes back to the right
     * recycle heap.
     */
    static class LayoutParams extends ViewGroup.LayoutParams {
        int viewType;

        LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    /**
     * Keeps the children of the last layout by position, so a layout reuses them as they are, and
     * the views that left the list by view type, to be handed to the adapter again.
     */
    private final class Recycler {
        /**
         * Keyed by adapter position; filled and emptied within one layoutChildren.
         */
        private final SparseArray<View> active = new SparseArray<View>();
        /**
         * A stack of unused views for each view type.
         */
        private final SparseArray<ArrayList<View>> scrap = new SparseArray<ArrayList<View>>();

        void fillActive(int first, ViewGroup parent) {
            active.clear();
            for (int i = 0; i < parent.getChildCount(); i++) {
                active.put(first + i, parent.getChildAt(i));
            }
        }

        View getActive(int position) {
            final View view = active.get(position);
            if (view != null) {
                // Removed on lookup so one view cannot be placed twice.
                active.remove(position);
            }
            return view;
        }

        /** Views of the last layout that were not used again go to the recycle heap. */
        void scrapActive(HorizontalListView parent) {
            for (int i = 0; i < active.size(); i++) {
                final View view = active.valueAt(i);
                // These views were detached in layoutChildren, so they are finally removed here.
                parent.removeDetachedView(view, false);
                addScrap(view);
            }
            active.clear();
        }

        void addScrap(View view) {
            final ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Views without this list's params are filed as type 0.
            final int type = lp instanceof LayoutParams ? ((LayoutParams) lp).viewType : 0;
            if (type < 0) {
                return;
            }
            putBack(view, type);
            if (recycleListener != null) {
                // The recycle listener is told about each view as it enters the heap.
                recycleListener.resetPreview(view);
            }
        }

        void putBack(View view, int type) {
            ArrayList<View> views = scrap.get(type);
            if (views == null) {
                views = new ArrayList<View>();
                scrap.put(type, views);
            }
            views.add(view);
        }

        View getScrap(int type) {
            final ArrayList<View> views = scrap.get(type);
            if (views == null || views.isEmpty()) {
                return null;
            }
            // Last in, first out.
            return views.remove(views.size() - 1);
        }

        void clear() {
            active.clear();
            scrap.clear();
        }
    }
}
