/*
 * Click handler that calls PushTimePickActivity.start with the notification list activity and the
 * fixed value 1001.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

class AccountNotifyListTimePickClickListener implements View.OnClickListener {
  final AccountNotifyListActivity owner;

  AccountNotifyListTimePickClickListener(AccountNotifyListActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    PushTimePickActivity.start(this.owner, 1001);
  }
}
