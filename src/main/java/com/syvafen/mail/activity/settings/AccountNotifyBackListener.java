/*
 * ActionCallback that finishes UpdateAccountNotifyActivity when the action fires, so it leaves
 * without saving, unlike the saveAndFinish path.
 */
package com.syvafen.mail.activity.settings;

import com.syvafen.mail.widget.ActionCallback;

class AccountNotifyBackListener implements ActionCallback {
  final UpdateAccountNotifyActivity owner;

  AccountNotifyBackListener(UpdateAccountNotifyActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onAction() {
    this.owner.finish();
  }
}
