/*
 * ActionCallback that closes AccountNotifyListActivity by calling finish when the action fires; it
 * keeps no state beyond the owner.
 */
package com.syvafen.mail.activity.settings;

import com.syvafen.mail.widget.ActionCallback;

class AccountNotifyListBackListener implements ActionCallback {
  final AccountNotifyListActivity owner;

  AccountNotifyListBackListener(AccountNotifyListActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onAction() {
    this.owner.finish();
  }
}
