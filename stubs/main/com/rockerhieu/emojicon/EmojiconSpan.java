package com.rockerhieu.emojicon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Stand-in for the emoji library (not available here): a span that draws the emoji character it
 * covers at a fixed size in pixels. resourceId is the emoji's image in the picker; the span itself
 * draws the character.
 */
public class EmojiconSpan extends ReplacementSpan {
    private final int resourceId;
    private final int size;

    public EmojiconSpan(Context context, int resourceId, int size) {
        this.resourceId = resourceId;
        this.size = size;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Paint emojiPaint = emojiPaint(paint);
        if (fm != null) {
            Paint.FontMetricsInt emojiMetrics = emojiPaint.getFontMetricsInt();
            fm.ascent = emojiMetrics.ascent;
            fm.descent = emojiMetrics.descent;
            fm.top = emojiMetrics.top;
            fm.bottom = emojiMetrics.bottom;
        }
        return Math.round(emojiPaint.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
            int y, int bottom, Paint paint) {
        canvas.drawText(text, start, end, x, y, emojiPaint(paint));
    }

    private Paint emojiPaint(Paint paint) {
        Paint emojiPaint = new Paint(paint);
        if (size > 0) {
            emojiPaint.setTextSize(size);
        }
        return emojiPaint;
    }
}
