/*
 * Opens the adapter's contact picker on the TitleBar4ContactChoose.TAB_CC tab when its view is
 * tapped.
 */
package app.attachment;

import android.view.View;

import com.syvafen.mail.widget.TitleBar4ContactChoose;

class CcRecipientClickListener implements View.OnClickListener {
  final MessageComposeAdapter owner;

  CcRecipientClickListener(MessageComposeAdapter owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    owner.openContactPicker(TitleBar4ContactChoose.TAB_CC);
  }
}
