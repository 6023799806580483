package com.syvafen.mail.widget;

/**
 * Receives the offsets and the new left and top after a position change.
 */
public interface PositionCallback {
    /**
     * Notify callback the X, Y changed.
     */
    void onPositionChanged(int offsetX, int offsetY, int left, int top);
}
