/*
 * One-shot pre-draw listener that records the bottom bar's measured height as the browser's
 * hiddenOffset. It unregisters itself at once and returns false, which cancels that single draw
 * pass.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import android.view.ViewTreeObserver;

class ViewHeightListener implements ViewTreeObserver.OnPreDrawListener {
    final FileBrowser browser;

    ViewHeightListener(FileBrowser browser) {
        this.browser = browser;
    }

    @Override
    public boolean onPreDraw() {
        browser.bottomBar.getViewTreeObserver().removeOnPreDrawListener(this);
        browser.hiddenOffset = browser.bottomBar.getHeight();
        return false;
    }
}
