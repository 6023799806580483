package com.syvafen.mail.activity.settings;

import account.FolderChangeListener;

class AccountNotifyListChangeListener implements FolderChangeListener {
  final AccountNotifyListActivity owner;

  AccountNotifyListChangeListener(AccountNotifyListActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onChanged(long id) {
    // Any folder change redraws the whole list; the changed ID is ignored.
    this.owner.refreshList();
  }
}
