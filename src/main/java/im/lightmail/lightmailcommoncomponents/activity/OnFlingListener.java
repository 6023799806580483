/*
 * Gesture callbacks for reaching either end, footer visibility changes and flings, implemented by
 * ViewPagerActivity.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import android.view.MotionEvent;

public interface OnFlingListener {
    void onReachLast();

    void onReachFirst();

    void onFooterHide();

    void onFooterDismiss();

    void onFooterToggle();

    void onFooterShow();

    void onFling(MotionEvent e1, MotionEvent e2);
}
