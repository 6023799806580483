/*
 * Asks for confirmation in a two-button dialog before deleting the account on the basic-info
 * screen, and keeps that dialog in the activity's shared dialog field. A fresh dialog is built
 * unless one is already showing. Its confirm button hands off to BasicInfoDeleteConfirmListener,
 * which does the delete.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

import com.syvafen.mail.R;

import java.util.HashSet;
import java.util.Set;

import app.dialog.ConfirmDialog;
import app.dialog.DialogMode;

class BasicInfoDeleteClickListener implements View.OnClickListener {
  final UpdateAccountBasicInfoActivity owner;

  BasicInfoDeleteClickListener(UpdateAccountBasicInfoActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    // Built on each click: the activity's dialog field may still hold a cancelled save question.
    if (this.owner.dialog == null || !this.owner.dialog.isShowing()) {
      Set<Integer> buttons = new HashSet<>();
      buttons.add(1);
      this.owner.dialog = new ConfirmDialog(this.owner, DialogMode.MODE_TWO_BUTTON, buttons);
      this.owner.dialog.setTitle(R.string.delete_account_confirm_title);
      this.owner.dialog.setButtonText(0, R.string.confirm_dialog_cancel_text);
      this.owner.dialog.setButtonText(1, R.string.confirm_dialog_ok_text);
      this.owner.dialog.setButtonListener(1, new BasicInfoDeleteConfirmListener(this));
    }

    // If a dialog is already showing, show is called on that dialog as it is, without rebuilding
    // it.
    this.owner.dialog.show();
  }
}
