/*
 * Key listener for a popup tied to an AccountPopupClickListener. The back key dismisses the popup
 * and is consumed by returning true. Every other key returns false and passes on.
 */
package app.attachment;

import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

class PopupKeyListener implements View.OnKeyListener {
    final AccountPopupClickListener owner;
    final PopupWindow popup;

    PopupKeyListener(AccountPopupClickListener owner, PopupWindow popup) {
        super();
        this.owner = owner;
        this.popup = popup;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            popup.dismiss();
            return true;
        }
        return false;
    }
}
