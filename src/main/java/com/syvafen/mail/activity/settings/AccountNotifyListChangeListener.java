/*
 * Folder-change callback that makes AccountNotifyListActivity rebuild its list through
 * refreshList; it ignores the id, so any change refreshes the whole list.
 */
package com.syvafen.mail.activity.settings;

import account.FolderChangeCallback;

class AccountNotifyListChangeListener implements FolderChangeCallback {
  final AccountNotifyListActivity owner;

  AccountNotifyListChangeListener(AccountNotifyListActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onChanged(long id) {
    this.owner.refreshList();
  }
}
