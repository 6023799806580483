/*
 * Dialog button handler that saves the name through saveName, the same call the save button makes;
 * it ignores the clicked button index.
 */
package com.syvafen.mail.activity.settings;

import app.dialog.ConfirmDialog;
import app.dialog.DialogButtonListener;

class BasicInfoSaveDialogListener implements DialogButtonListener {
  final UpdateAccountBasicInfoActivity owner;

  BasicInfoSaveDialogListener(UpdateAccountBasicInfoActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onButtonClick(ConfirmDialog dialog, int which) {
    this.owner.saveName();
  }
}
