/*
 * On account changes, reloads the signature with loadSign first and then displays it with
 * showSign.
 */
package com.syvafen.mail.activity.settings;

import account.AccountChangeListener;

class SignLoadListener implements AccountChangeListener {
  final UpdateAccountSignActivity owner;

  SignLoadListener(UpdateAccountSignActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onAccountChanged() {
    this.owner.loadSign();
    this.owner.showSign();
  }
}
