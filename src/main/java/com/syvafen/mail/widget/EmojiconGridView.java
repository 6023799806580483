/*
 * Lays out a fixed-size page of emoji buttons in a grid, with one ImageView child per emoji. Cells
 * that have an icon share one click listener that inserts the emoji into the focused editor.
 * setEmojicons computes every cell rectangle up front, and onLayout places child i into rectangle
 * i. Grid and icon size must be set before setEmojicons, because layoutIcons reads them only then.
 */
package com.syvafen.mail.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import emoji.EmojiconItem;
import app.theme.ThemeManager;
import com.syvafen.mail.R;
import com.rockerhieu.emojicon.EmojiconHandler;

import java.util.List;

public class EmojiconGridView extends ViewGroup {
    private Rect[] mCellRects;
    private EmojiconItem[] mEmojicons;
    private int mColumnNums = 7;
    private View.OnClickListener mSharedOnClickListener;
    private int mRowNums = 3;
    private int mEmojiWidth;
    /**
     * Scale-and-shift matrix built from the first icon drawn, then reused for every later cell.
     */
    private Matrix mMatrix;

    public EmojiconGridView(Context context) {
        super(context);
        mSharedOnClickListener = new EmojiconClickListener(this);
    }

    public void setSingleIconSize(int size) {
        if (size >= 0) mEmojiWidth = size;
    }

    public void setGridSize(int columnNums, int rowNums) {
        // Counts below one are clamped to one so the later divisions by column and row counts stay
        // valid.
        if (columnNums <= 0) columnNums = 1;
        if (rowNums <= 0) rowNums = 1;
        this.mColumnNums = columnNums;
        this.mRowNums = rowNums;
    }

    public void setEmojicons(EmojiconItem[] emojicons) {
        if (emojicons == null) emojicons = new EmojiconItem[0];
        // More emojis than cells is rejected; e.g. a 7 by 3 grid accepts at most 21.
        if (emojicons.length > mColumnNums * mRowNums) {
            throw new IllegalArgumentException("emojicons length error. (emojicons.length > mRowNums * mColumnNums)");
        }
        this.mEmojicons = emojicons;
        layoutIcons();
        requestLayout();
    }

    private void layoutIcons() {
        int childCount = getChildCount();
        int emojsCount = mEmojicons.length;

        // Reuses existing children, removing surplus from the front or adding centred ImageViews,
        // so the child count ends equal to the emoji count.
        if (emojsCount < childCount) {
            for (int i = 0, n = childCount - emojsCount; i < n; i++)
                removeViewAt(0);
        } else if (emojsCount > childCount) {
            for (int i = 0, n = emojsCount - childCount; i < n; i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                addView(imageView);
            }
        }

        // Leftover space is split into one more gap than there are icons; e.g. width 700, icon 60
        // and 7 columns give (700 - 420) / 8 = 35.
        int horizontalMargin = (EmojiconInputWidget.FULL_WIDTH - mEmojiWidth * mColumnNums) / (mColumnNums + 1);
        int verticalMargin = (EmojiconInputWidget.PAGE_HEIGHT - mEmojiWidth * mRowNums) / (mRowNums + 1);

        int left = (EmojiconInputWidget.FULL_WIDTH - (horizontalMargin * (mColumnNums - 1)) - (mEmojiWidth * mColumnNums)) / 2;  //第一个图标的左边坐标
        int top = (EmojiconInputWidget.PAGE_HEIGHT - (verticalMargin * (mRowNums - 1)) - (mEmojiWidth * mRowNums)) / 2;  //第一个图标的上边坐标

        mCellRects = new Rect[emojsCount];

        // Half the smallest gap or edge offset, so padded backgrounds of neighbouring cells don't
        // overlap; with horizontal values 35 and vertical values 30 this is 15.
        int bgPadding = Math.min(Math.min(left, top), Math.min(verticalMargin, horizontalMargin)) / 2;
        Resources resources = getResources();
        Drawable bg = ThemeManager.getInstance().getDrawable(R.drawable.emojicon_single_icon_bg_theme_l);

        for (int id = 0; id < emojsCount; id++) {
            int x = id % mColumnNums;
            int y = id / mColumnNums;

            mCellRects[id] = new Rect();
            // With the 700 example and a 300 high page of 3 rows (vertical margin and top both
            // 30), cell 0 spans 20,15 to 110,105, and cell 8 (column 1, row 1) starts at 115,105.
            mCellRects[id].left = left + x * horizontalMargin + x * mEmojiWidth - bgPadding;
            mCellRects[id].top = top + y * verticalMargin + y * mEmojiWidth - bgPadding;
            mCellRects[id].right = mCellRects[id].left + mEmojiWidth + bgPadding * 2;
            mCellRects[id].bottom = mCellRects[id].top + mEmojiWidth + bgPadding * 2;

            List<Integer> resIds = EmojiconHandler.getDrawableIds(getContext(), mEmojicons[id].getText());
            ImageView imageView = (ImageView) getChildAt(id);

            // Only text that maps to at least one drawable gets an icon, background, tag and click
            // listener; the first id is used.
            if (!resIds.isEmpty()) {
                Drawable icon = resources.getDrawable(resIds.get(0));
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                // The matrix scales the icon's intrinsic size to the icon width and shifts it
                // inside the padding; later icons reuse it unchanged, so they are scaled by the
                // first icon's intrinsic size.
                if (mMatrix == null) {
                    mMatrix = new Matrix();
                    int iconWidth = icon.getIntrinsicWidth();
                    int iconHeight = icon.getIntrinsicHeight();
                    mMatrix.setScale(1F * mEmojiWidth / iconWidth, 1F * mEmojiWidth / iconHeight);
                    mMatrix.postTranslate(bgPadding, bgPadding);
                }
                imageView.setImageMatrix(mMatrix);
                imageView.setImageDrawable(icon);
                // Each cell gets its own background copy from the constant state instead of
                // sharing one drawable instance.
                imageView.setBackgroundDrawable(bg.getConstantState().newDrawable(resources));
                imageView.setTag(new EmojiconTag(mEmojicons[id], resIds.get(0)));
                imageView.setOnClickListener(mSharedOnClickListener);
            } else {
                // Cleared so a reused child keeps no icon, tag or listener from an earlier emoji
                // set.
                imageView.setImageDrawable(null);
                imageView.setBackgroundDrawable(null);
                imageView.setTag(null);
                imageView.setOnClickListener(null);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and always measures to the fixed page size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(EmojiconInputWidget.FULL_WIDTH, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(EmojiconInputWidget.PAGE_HEIGHT, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Relies on the child count matching the length of mCellRects, which layoutIcons keeps
            // equal.
            getChildAt(i).layout(mCellRects[i].left, mCellRects[i].top, mCellRects[i].right, mCellRects[i].bottom);
        }
    }
}
