/*
 * Confirm-button handler for account deletion: it deletes the activity's current account through
 * the account manager and then finishes the activity; it does not check which button was pressed.
 */
package com.syvafen.mail.activity.settings;

import app.dialog.ConfirmDialog;
import app.dialog.DialogButtonListener;

class BasicInfoDeleteConfirmListener implements DialogButtonListener {
  final BasicInfoDeleteClickListener owner;

  BasicInfoDeleteConfirmListener(BasicInfoDeleteClickListener owner) {
    this.owner = owner;
  }

  @Override
  public void onButtonClick(ConfirmDialog dialog, int which) {
    this.owner.owner.accountManager.deleteAccount(this.owner.owner.accountId);
    this.owner.owner.finish();
  }
}
