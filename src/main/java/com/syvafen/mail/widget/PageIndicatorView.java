/*
 * Shows one small dot per page in a horizontal row and marks the dot of the current page as
 * selected. It follows a ViewPager through the page-selected callback. setPageCounts must run once
 * before any position is set; it builds the dots and selects page 0. applyTheme gives every dot
 * its own copy of the themed background. The current page survives view state save and restore.
 */
package com.syvafen.mail.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import app.theme.ThemeManager;
import com.syvafen.mail.R;
import com.syvafen.mail.util.MailUiHelper;

public class PageIndicatorView extends LinearLayout implements ViewPager.OnPageChangeListener
{
    /**
     * Zero means the count is not set yet; setPageCounts accepts one positive value, once.
     */
    private int pageCount;
    private int curPage;

    /**
     * Dot size and gap in pixels, rounded: at density 2, 7 * 2 + 0.5 gives 14 and 6 * 2 + 0.5
     * gives 12.
     */
    private static final int dotSize = (int) (7f * MailUiHelper.screenDensity + 0.5f);
    private static final int dotSpacing = (int) (6f * MailUiHelper.screenDensity + 0.5f);

    public PageIndicatorView(Context context)
    {
        super(context);
        init();
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        Parcelable superState = super.onSaveInstanceState();
        PageIndicatorSavedState savedState = new PageIndicatorSavedState(superState);
        savedState.curPage = this.curPage;
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        if (state != null && state instanceof PageIndicatorSavedState)
        {
            PageIndicatorSavedState savedState = (PageIndicatorSavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            // Restoring goes through setCurPagePosition, so setPageCounts must already have run or
            // the restored index throws.
            setCurPagePosition(savedState.curPage);
        }
        else
        {
            super.onRestoreInstanceState(state);
        }
    }

    public void applyTheme()
    {
        int childCount = this.getChildCount();
        Drawable dot = ThemeManager.getInstance().getDrawable(
                R.drawable.emojicon_pager_indicator_bg_theme_l);
        for (int i = 0; i < childCount; i++)
        {
            View child = this.getChildAt(i);
            // Each dot gets a new drawable from the shared constant state, so selecting one dot
            // does not change the look of the others.
            child.setBackgroundDrawable(dot.getConstantState().newDrawable(getResources()));
        }
    }

    private void init()
    {
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
    }

    /**
     * 设置总页数
     */
    public void setPageCounts(int pageCount)
    {
        if (pageCount <= 0)
        {
            throw new IllegalArgumentException("params error. (pageCount <= 0)");
        }

        // A second call throws even if it passes the same count.
        if (this.pageCount != 0)
        {
            throw new IllegalStateException("paget count cannot be changed.");
        }

        this.pageCount = pageCount;
        int childCount = this.getChildCount();
        if (childCount > pageCount)
        {
            // Extra children are removed from the front of the row.
            int btnCount2remove = childCount - pageCount;
            for (int i = 0; i < btnCount2remove; i++)
            {
                this.removeViewAt(0);
            }
        }
        else if (childCount < pageCount)
        {
            int btnCount2add = pageCount - childCount;
            LinearLayout.LayoutParams layoutParams;
            View view;
            for (int i = 0; i < btnCount2add; i++)
            {
                view = new View(getContext());
                layoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);
                // The first dot added in this batch gets no left margin and each later one gets
                // dotSpacing; three dots at density 2 span 3 * 14 + 2 * 12 = 66 px.
                if (i > 0)
                {
                    layoutParams.leftMargin = dotSpacing;
                }
                view.setLayoutParams(layoutParams);
                this.addView(view);
            }
        }
        // Selecting page 0 leaves exactly one dot selected as soon as the count is set.
        this.setCurPagePosition(0);
    }

    /**
     * 设置当前页码
     */
    public void setCurPagePosition(int pagePosition)
    {
        // Before setPageCounts, pageCount is 0, so every position is rejected.
        if (pagePosition < 0 || pagePosition >= this.pageCount)
        {
            throw new IllegalArgumentException(
                    "params error. (pagePosition < 0 || pagePosition >= mPageCount)");
        }

        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            if (pagePosition == i)
            {
                this.getChildAt(i).setSelected(true);
            }
            else
            {
                this.getChildAt(i).setSelected(false);
            }
        }
        this.invalidate();
        this.curPage = pagePosition;
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    /**
     * Keeps the dots in step with the pager; a pager position at or past the page count throws.
     */
    @Override
    public void onPageSelected(int position)
    {
        setCurPagePosition(position);
    }
}
