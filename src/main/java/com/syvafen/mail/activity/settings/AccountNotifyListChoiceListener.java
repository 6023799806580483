/*
 * Stores the push interval picked in the dialog in the shared AppSettings instance. It then
 * reaches the activity through the pick listener and notifies its adapter, so the rows show the
 * new value. The position argument is not used.
 */
package com.syvafen.mail.activity.settings;

import app.database.AppSettings;
import app.dialog.PushTimeCallback;
import app.dialog.PushTimeDialog;

class AccountNotifyListChoiceListener implements PushTimeCallback {
  final AccountNotifyListPickClickListener owner;

  AccountNotifyListChoiceListener(AccountNotifyListPickClickListener owner) {
    this.owner = owner;
  }

  @Override
  public void onItemSelected(PushTimeDialog dialog, int position, long pushTimeSpace) {
    AppSettings.getInstance().setPushTimeSpace(pushTimeSpace);
    this.owner.owner.adapter.notifyDataSetChanged();
  }
}
