/*
 * Opens the push-interval dialog for AccountNotifyListActivity when tapped. The new
 * AccountNotifyListChoiceListener receives this listener so that, after a pick, it can reach the
 * activity's adapter.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

import com.syvafen.mail.helper.PushIntervalHelper;

class AccountNotifyListPickClickListener implements View.OnClickListener {
  final AccountNotifyListActivity owner;

  AccountNotifyListPickClickListener(AccountNotifyListActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    PushIntervalHelper.getInstance().showIntervalDialog(this.owner, new AccountNotifyListChoiceListener(this));
  }
}
