/*
 * Runs the delayed messages the detector posts: what 1 reports a single tap and what 2 marks a
 * long press. It reads and writes the detector's package-private fields directly.
 */
package im.lightmail.lightmailcommoncomponents.view;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

@SuppressLint("HandlerLeak")
class GestureHandler extends Handler {
    final CustomGestureDetector detector;

    GestureHandler(CustomGestureDetector gestureDetector) {
        this.detector = gestureDetector;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                Log.v("CustomGestureDector", "SINGLE_TAP");
                // A single tap is reported only if the finger has lifted by the time the
                // double-tap timeout ends.
                if (detector.listener != null && !detector.stillDown) {
                    detector.listener.onSingleTap(detector.currentDownEvent);
                }
                break;
            case 2:
                Log.v("CustomGestureDector", "LONG_PRESS");
                // A long press also drops any pending single tap.
                detector.handler.removeMessages(1);
                detector.inLongPress = true;
                break;
        }
    }
}
