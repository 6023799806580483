/*
 * Click listener that, whichever view was clicked, asks its compose adapter to open the contact
 * picker on the To tab.
 */
package app.attachment;

import android.view.View;

import com.syvafen.mail.widget.TitleBar4ContactChoose;

class TitleBarClickListener implements View.OnClickListener {
    final MessageComposeAdapter owner;

    TitleBarClickListener(MessageComposeAdapter owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.openContactPicker(TitleBar4ContactChoose.TAB_TO);
    }
}
