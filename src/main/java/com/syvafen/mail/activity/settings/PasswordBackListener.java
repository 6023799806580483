/*
 * ActionCallback that closes UpdateAccountPasswordActivity with finish when the action fires,
 * keeping only the owning activity.
 */
package com.syvafen.mail.activity.settings;

import com.syvafen.mail.widget.ActionCallback;

class PasswordBackListener implements ActionCallback {
  final UpdateAccountPasswordActivity owner;

  PasswordBackListener(UpdateAccountPasswordActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onAction() {
    this.owner.finish();
  }
}
