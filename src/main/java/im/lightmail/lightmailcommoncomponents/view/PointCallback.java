/*
 * Receives touch-down and touch-move coordinates; touch-down returns a boolean.
 */
package im.lightmail.lightmailcommoncomponents.view;

public interface PointCallback {
    boolean onTouchDown(float x, float y);

    void onTouchMove(float tx, float ty);
}
