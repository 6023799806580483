/*
 * Animation listener for the file browser's bottom bar. When the animation ends, it clears the
 * animation and sets the bar's bottom margin to the stored offset, truncated to an int. The bar
 * then rests at that spot by layout alone, with no animation transform still applied.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
    final FileBrowser browser;
    final float offset;

    AnimationEndListener(FileBrowser browser, float offset) {
        this.browser = browser;
        this.offset = offset;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        browser.bottomBar.clearAnimation();
        browser.setBottomMargin((int) offset);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
