/*
 * Touch listener that dismisses its popup on every touch event and consumes the event by returning
 * true. The owner is stored but never read.
 */
package app.attachment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

class PopupTouchListener implements View.OnTouchListener {
    final AccountPopupClickListener owner;
    final PopupWindow popup;

    PopupTouchListener(AccountPopupClickListener owner, PopupWindow popup) {
        super();
        this.owner = owner;
        this.popup = popup;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        popup.dismiss();

        return true;
    }
}
