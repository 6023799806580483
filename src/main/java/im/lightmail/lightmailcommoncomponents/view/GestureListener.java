/*
 * Receives taps: a single tap gets its down event, and a double tap gets both down events.
 */
package im.lightmail.lightmailcommoncomponents.view;

import android.view.MotionEvent;

public interface GestureListener {
    public void onSingleTap(MotionEvent motionEvent);

    public void onDoubleTap(MotionEvent motionEvent, MotionEvent motionEvent2);
}
