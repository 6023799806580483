/*
 * Horizontal attachment strip for card mode that scrolls only when its items overflow its width.
 * On a touch down over an overflowing strip, it tells the owning fragment to stop the sliding menu
 * from intercepting and calls clearFrame, so a horizontal drag stays with the strip.
 * setFragmentView must run before such a touch, because fragmentView is used without a null check.
 */
package com.syvafen.mail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syvafen.mail.R;
import com.syvafen.mail.fragmentview.MessageListFragmentView;

/**
 * 卡片模式下的附件 List View。
 */
public class MessageListCardModeAttachmentListView extends HorizontalListView {
    private MessageListFragmentView fragmentView;

    public MessageListCardModeAttachmentListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The right-margin dimension becomes the gap between attachment items.
        setItemMargin(context.getResources().getDimensionPixelSize(
                R.dimen.listitem_message_list_card_mode_attachment_margin_right));
    }

    public void setFragmentView(MessageListFragmentView fragmentView) {
        this.fragmentView = fragmentView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 附件一屏显示不下时，由本控件处理滑动
                if (isContentScrollable()) {
                    fragmentView.getMainFragment().disallowSlidingMenuIntercept();
                    fragmentView.clearFrame();
                }
                break;
        }

        // The intercept decision is still left to HorizontalListView; the down branch above only
        // changes the parent state.
        boolean handled = super.onInterceptTouchEvent(ev);
        return handled;
    }

    // 附件一屏能够全部显示时，不允许滑动
    @Override
    protected boolean allowScroll(int direction) {
        // A strip whose items all fit refuses every scroll direction.
        if (!isContentScrollable()) {
            return false;
        }

        return super.allowScroll(direction);
    }

    /**
     * Returns false when there are no items and true when some position is off screen. When every
     * position is visible, it checks whether the first child starts left of 0 or the last child
     * ends past the width; for example, a last right edge of 1100 in a 1080-wide strip counts as
     * scrollable.
     */
    private boolean isContentScrollable() {
        boolean scrollable = false;
        if (getCount() != 0) {
            if (getFirstVisiblePosition() == 0 && getLastVisiblePosition() == getCount() - 1) {
                View child = getChildAt(0);
                if (child.getLeft() < 0) {
                    scrollable = true;
                } else {
                    child = getChildAt(getCount() - 1);
                    if (child.getRight() > getWidth()) {
                        scrollable = true;
                    }
                }
            } else {
                scrollable = true;
            }
        }

        return scrollable;
    }
}
