/*
 * Gesture detector that updates the owning activity's swipe flags before normal gesture detection
 * runs. Any event with more than one pointer sets isLocked, and each ACTION_DOWN clears both
 * swipeHandled and isLocked, so every new touch sequence starts unlocked. Each event is then
 * passed on to the standard GestureDetector.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

class FlingGestureDetector extends GestureDetector {
    final BaseFlingActivity activity;

    public FlingGestureDetector(BaseFlingActivity activity, Context context,
                                OnGestureListener listener) {
        super(context, listener);
        this.activity = activity;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int nCount = ev.getPointerCount();
        if (nCount > 1) {
            activity.isLocked = true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.swipeHandled = false;
                activity.isLocked = false;
                break;
        }

        return super.onTouchEvent(ev);
    }
}
