/*
 * Frame layout that paints three overlays over its children: a progress indicator, a top text
 * badge and a cover drawable that receives the view's drawable state. Each painter is created
 * lazily by its getter, so the setters and draw can be called in any order. Because the view takes
 * its state from its parent, state changes on the parent reach drawableStateChanged, which
 * repaints so the cover can show the new state.
 */
package com.syvafen.mail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame layout with cover and progress painter
 *
 */
public class FrameLayoutWithCoverAndProgress extends FrameLayout {
	
	private LocalFileMissingException coverPainter;
	private CircularProgressDrawer progressPainter;
	private CountBadgeDrawable topTextPainter;
	
	public FrameLayoutWithCoverAndProgress(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public FrameLayoutWithCoverAndProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FrameLayoutWithCoverAndProgress(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		// we draw self here
		setWillNotDraw(false);
		// we just respond to parent's state changed
		setDuplicateParentStateEnabled(true);
	}
	
	public void setCoverDrawable(Drawable coverDrawable) {
		getCoverPainter().setDrawable(coverDrawable);
	}
	
	public void setProgressAppearance(float radiusRatio) {
		getProgressPainter().setRadiusRatio(radiusRatio);
	}
	
	public void setProgress(float progressInPct, float max) {
		getProgressPainter().setProgress(progressInPct, max, this);
	}
	
	public void setIndeterminate() {
		getProgressPainter().setIndeterminate();
		invalidate();
	}
	
	public void hideTopText() {
		getTopTextPainter().hide();
		invalidate();
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		
		// force redraw
		invalidate();
	}
	
	/**
	 * super.draw paints the children first. Progress and text are drawn over them, and the cover
	 * is drawn last, so it lies on top of everything.
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		getProgressPainter().drawProgress(canvas, getWidth(), getHeight());
		getTopTextPainter().draw(canvas, getWidth(), getHeight());
		getCoverPainter().draw(canvas, getWidth(), getHeight(), getDrawableState());
	}
	
	/**
	 * Created on first use, whether that is a setter or the first draw.
	 */
	private LocalFileMissingException getCoverPainter() {
		if (coverPainter == null) {
			coverPainter = new LocalFileMissingException();
		}
		
		return coverPainter;
	}
	
	private CircularProgressDrawer getProgressPainter() {
		if (progressPainter == null) {
			progressPainter = new CircularProgressDrawer();
		}
		
		return progressPainter;
	}
	
	private CountBadgeDrawable getTopTextPainter() {
		if (topTextPainter == null) {
			topTextPainter = new CountBadgeDrawable();
		}
		
		return topTextPainter;
	}
}
