package com.syvafen.mail.widget;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * The cover painter of FrameLayoutWithCoverAndProgress (the name is the one its caller uses):
 * draws the cover drawable over the whole view, in the view's drawable state.
 */
class LocalFileMissingException {

    private Drawable drawable;

    void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    void draw(Canvas canvas, int width, int height, int[] drawableState) {
        if (drawable != null) {
            drawable.setState(drawableState);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
    }
}
