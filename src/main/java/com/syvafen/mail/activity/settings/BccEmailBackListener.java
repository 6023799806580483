/*
 * ActionCallback that closes UpdateAccountBccEmailAddrActivity by calling finish when the action
 * fires, and does no other work.
 */
package com.syvafen.mail.activity.settings;

import com.syvafen.mail.widget.ActionCallback;

class BccEmailBackListener implements ActionCallback {
  final UpdateAccountBccEmailAddrActivity owner;

  BccEmailBackListener(UpdateAccountBccEmailAddrActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onAction() {
    this.owner.finish();
  }
}
