/*
 * Refreshes the password screen's account list after accounts change. It refetches the list; an
 * empty result finishes the screen and starts account setup, and otherwise refreshList redraws it.
 */
package com.syvafen.mail.activity.settings;

import com.syvafen.mail.activity.AutoAccountSetupActivity;

import account.AccountChangeListener;

class PasswordLoadListener implements AccountChangeListener {
  final UpdateAccountPasswordActivity owner;

  PasswordLoadListener(UpdateAccountPasswordActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onAccountChanged() {
    this.owner.accounts = this.owner.accountManager.getAccounts();
    if(this.owner.accounts.isEmpty()){
      this.owner.finish();
      AutoAccountSetupActivity.start(this.owner);
    }else{
      this.owner.refreshList();
    }
  }
}
