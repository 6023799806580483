package com.syvafen.mail.activity.settings;

import account.ContactAddedListener;

class BasicInfoAccountUpdateListener implements ContactAddedListener {
  final UpdateAccountBasicInfoActivity owner;

  BasicInfoAccountUpdateListener(UpdateAccountBasicInfoActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onAdded(long accountID) {
    // Reloads the account info on any contact addition; the account ID is ignored.
    this.owner.loadAccountInfo();
  }
}
