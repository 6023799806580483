/*
 * ActionCallback that closes UpdateAccountSignActivity through finish and does nothing else when
 * the action fires.
 */
package com.syvafen.mail.activity.settings;

import com.syvafen.mail.widget.ActionCallback;

class SignBackListener implements ActionCallback {
  final UpdateAccountSignActivity owner;

  SignBackListener(UpdateAccountSignActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onAction() {
    this.owner.finish();
  }
}
