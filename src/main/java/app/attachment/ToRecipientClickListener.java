/*
 * Opens the adapter's contact picker on the TitleBar4ContactChoose.TAB_BCC tab when its view is
 * tapped.
 */
package app.attachment;

import android.view.View;

import com.syvafen.mail.widget.TitleBar4ContactChoose;

class ToRecipientClickListener implements View.OnClickListener {
  final MessageComposeAdapter owner;

  ToRecipientClickListener(MessageComposeAdapter owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    owner.openContactPicker(TitleBar4ContactChoose.TAB_BCC);
  }
}
