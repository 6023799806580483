/*
 * Scrolls the compose list so that a cursor which is out of view comes back into view.
 */
package app.attachment;

import com.syvafen.mail.util.MailUiHelper;

class ScrollToFocusRunnable implements Runnable {
    final ListScrollCallback callback;
    ScrollToFocusRunnable(ListScrollCallback cb ) {
        callback = cb;
    }

    public void run() {
        if (!callback.owner.isCursorVisible()) {
            // Places the edit item so the cursor sits 15 dp below the list top: density 2 and
            // cursor y 400 give an offset of -(400 - 30) = -370.
            callback.owner.listView.setSelectionFromTop(callback.owner.getEditItemIndex(), (int) (-1.0f * (callback.owner.getCursorY() - (15.0f * MailUiHelper.screenDensity))));
        }
    }
}
