/*
 * One label cell of the time picker that holds a target rectangle and a number. It draws the
 * number zero-padded to two digits, centred in that rectangle.
 */
package com.syvafen.mail.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

class TimeCellDrawable {
	public RectF mDstRect;
	public int mValue;
	private String mDrawText;
	final TimePickerView timePickerView;

	public TimeCellDrawable(TimePickerView timePickerView, RectF dstRect,
			int value) {
		this.timePickerView = timePickerView;
		this.mDstRect = dstRect;
		this.mValue = value;
		// Values below ten get a leading zero, so 5 shows as "05" and 12 as "12".
		if (mValue < 10)
			mDrawText = ("0" + mValue);
		else
			mDrawText = ("" + mValue);
	}

	public float getCenterY() {
		// Returns -1 when no rectangle is set.
		return mDstRect == null ? -1.0F : mDstRect.top
				+ mDstRect.height() / 2.0F;
	}

	public void drawLabel(Paint paint, Canvas canvas) {
		if ((mDstRect == null) || (mDrawText == null))
			return;
		float[] widths = new float[mDrawText.length()];
		paint.getTextWidths(mDrawText, widths);
		float textWidth = 0.0F;
		int i = 0;
		while (i < widths.length) {
			textWidth += widths[i];
			i++;
		}
		float textHeight = 0.0F;
		Paint.FontMetrics metrics = paint.getFontMetrics();
		textHeight = metrics.descent - metrics.ascent;
		float x = mDstRect.left + (mDstRect.width() - textWidth) / 2.0F;
		// Subtracting the negative ascent turns the box top into a baseline; e.g. top 0, height
		// 40, ascent -20 and descent 5 give 0 + 7.5 + 20 = 27.5.
		float y = mDstRect.top + (mDstRect.height() - textHeight) / 2.0F
				- metrics.ascent;
		canvas.drawText(mDrawText, x, y, paint);
	}

	@Override
	public String toString() {
		return "TimeDraw [mDstRect=" + mDstRect + ", mDrawText=" + mDrawText
				+ "]";
	}
}
