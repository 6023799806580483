/*
 * Click handler in the settings header that opens AccountNotifyListActivity, starting it from the
 * header's settingsActivity.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

class AccountNotifyOpener implements View.OnClickListener {
  final SettingsMainHeaderView owner;

  AccountNotifyOpener(SettingsMainHeaderView owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    AccountNotifyListActivity.start(this.owner.settingsActivity);
  }
}
