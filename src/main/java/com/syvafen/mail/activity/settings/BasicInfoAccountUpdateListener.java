package com.syvafen.mail.activity.settings;

import account.AccountUpdateListener;

class BasicInfoAccountUpdateListener implements AccountUpdateListener {
  final UpdateAccountBasicInfoActivity owner;

  BasicInfoAccountUpdateListener(UpdateAccountBasicInfoActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onAdded(long accountID) {
    // Reloads the account info on any account update; the account ID is ignored.
    this.owner.loadAccountInfo();
  }
}
