/*
 * Locks and unlocks the painter toolbar and OK button. onStart makes the toolbar untouchable and
 * disables OK at 20% opacity; onEnd restores both. A started path calls onEnd, and clearing all
 * paths calls onStart.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import im.lightmail.lightmailcommoncomponents.view.ActionCallback;
import im.lightmail.lightmailcommoncomponents.view.PaintStatusListener;

class PainterToolbarLock implements ActionCallback, PaintStatusListener {
    final PainterActivity activity;

    PainterToolbarLock(PainterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.toolbarLayout.setTouchable(false);

        activity.okButton.setEnabled(false);
        activity.okButton.setAlpha(0.2f);
    }

    @Override
    public void onEnd() {
        activity.toolbarLayout.setTouchable(true);

        activity.okButton.setEnabled(true);
        activity.okButton.setAlpha(1.0f);
    }

    @Override
    public void onPathStarted() {
        onEnd();
    }

    @Override
    public void onPathsCleared() {
        onStart();
    }
}
