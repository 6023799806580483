/*
 * Paints a badge by filling the whole canvas with the background color and drawing the text
 * centered over it. Nothing is drawn while hidden, or when the text is empty, the text color or
 * size is zero, or either size is negative.
 */
package com.syvafen.mail.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

/**
 * Draws a centered text on a solid background color.
 */
class CountBadgeDrawable {

    private boolean hidden = true;
    private String text;
    private float textSize;
    private int textColor;
    private int backgroundColor;
    private Paint paint;

    /**
     * Hides the indicator. This does *not* cause a redraw.
     */
    void hide() {
        hidden = true;
    }

    void draw(Canvas canvas, int newWidth, int newHeight) {
        if (!hidden && newWidth >= 0 && newHeight >= 0 && !TextUtils.isEmpty(text) && textColor != 0 && textSize != 0) {
            // The Paint is created on the first visible draw and then reused.
            if (paint == null) {
                paint = new Paint();
                paint.setAntiAlias(true);
            }
            paint.setColor(backgroundColor);
            canvas.drawColor(backgroundColor);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float textHeight = fontMetrics.bottom - fontMetrics.top;
            // The baseline centers the font's full top-to-bottom box: with height 40, top -30 and
            // bottom 10, textHeight is 40 and the baseline is (40-40)/2+30 = 30.
            canvas.drawText(text, newWidth / 2, (newHeight - textHeight) / 2.0F - fontMetrics.top, paint);
        }
    }
}
