/*
 * Dialog button handler that closes UpdateAccountBasicInfoActivity with finish and leaves without
 * calling saveName; it does not use the pressed button index.
 */
package com.syvafen.mail.activity.settings;

import app.dialog.ConfirmDialog;
import app.dialog.DialogButtonListener;

class BasicInfoExitDialogListener implements DialogButtonListener {
  final UpdateAccountBasicInfoActivity owner;

  BasicInfoExitDialogListener(UpdateAccountBasicInfoActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onButtonClick(ConfirmDialog dialog, int which) {
    this.owner.finish();
  }
}
