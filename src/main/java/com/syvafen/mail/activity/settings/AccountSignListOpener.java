/*
 * Click handler in the settings header that starts AccountSignListActivity from the header's
 * settingsActivity; it keeps no state of its own.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

class AccountSignListOpener implements View.OnClickListener {
  final SettingsMainHeaderView owner;

  AccountSignListOpener(SettingsMainHeaderView owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    AccountSignListActivity.start(this.owner.settingsActivity);
  }
}
