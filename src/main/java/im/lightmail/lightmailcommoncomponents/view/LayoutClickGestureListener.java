/*
 * Turns every tap, single or double, into one performClick on the layout's first child.
 */
package im.lightmail.lightmailcommoncomponents.view;

import android.view.MotionEvent;

class LayoutClickGestureListener implements GestureListener {
    final CustomLinearLayout layout;

    LayoutClickGestureListener(CustomLinearLayout customLinearLayout) {
        this.layout = customLinearLayout;
    }

    @Override
    public void onSingleTap(MotionEvent motionEvent) {
        // With no children, the tap is ignored.
        if (layout.getChildCount() > 0) {
            layout.getChildAt(0).performClick();
        }
    }

    @Override
    public void onDoubleTap(MotionEvent motionEvent, MotionEvent motionEvent2) {
        if (layout.getChildCount() > 0) {
            layout.getChildAt(0).performClick();
        }
    }
}
