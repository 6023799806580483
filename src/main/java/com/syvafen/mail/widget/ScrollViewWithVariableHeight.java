/*
 * Sizes a scroll view to the measured height of its first child, limited by a pixel cap set
 * through setMaxHeightInPx. Short content makes the view shrink to fit, and taller content scrolls
 * inside the cap. onMeasure measures the child first, then passes the resulting height to
 * ScrollView's own measuring as an exact size.
 */
package com.syvafen.mail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

public class ScrollViewWithVariableHeight extends ScrollView {
	/**
	 * Height cap in pixels. The default of zero, or any negative value, means no cap.
	 */
	private int maxHeight;

	public ScrollViewWithVariableHeight(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollViewWithVariableHeight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewWithVariableHeight(Context context) {
		super(context);
	}

	public void setMaxHeightInPx(int height) {
		maxHeight = height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no child there is nothing to size against, so the parent's specs are used
		// unchanged.
		if (getChildCount() == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			View child = getChildAt(0);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int childWidthMeasureSpec;
			if (lp.width == FrameLayout.LayoutParams.MATCH_PARENT) {
				childWidthMeasureSpec = widthMeasureSpec;
			} else if (lp.width == FrameLayout.LayoutParams.WRAP_CONTENT) {
				childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			} else if (lp.width >= 0) {
				// A fixed child width is passed as a size hint without a bound.
				childWidthMeasureSpec = MeasureSpec
						.makeMeasureSpec(lp.width, MeasureSpec.UNSPECIFIED);
			} else {
				// Layout sizes other than match parent, wrap content or a non-negative pixel value
				// are rejected.
				throw new IllegalArgumentException("Unsupport size mode.");
			}
			if (lp.height == FrameLayout.LayoutParams.MATCH_PARENT) {
				// the child is measured with the parent's height spec as is
			} else if (lp.height == FrameLayout.LayoutParams.WRAP_CONTENT) {
				// Wrap content measures the child with no height bound, which gives its full
				// content height.
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED);
			} else if (lp.height >= 0) {
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height,
						MeasureSpec.UNSPECIFIED);
			} else {
				throw new IllegalArgumentException("Unsupport size mode.");
			}
			child.measure(childWidthMeasureSpec, heightMeasureSpec);

			int height = child.getMeasuredHeight();
			// For example, a child measuring 800 with a cap of 500 gives 500. With the cap at 0,
			// it stays 800.
			if (maxHeight > 0 && height > maxHeight) {
				height = maxHeight;
			}
			// EXACTLY makes ScrollView take this height whatever room the parent offered.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
