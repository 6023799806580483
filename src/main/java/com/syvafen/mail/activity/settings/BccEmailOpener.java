/*
 * Click handler in the settings header that starts UpdateAccountBccEmailAddrActivity from the
 * header's settingsActivity; it holds no other state.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

class BccEmailOpener implements View.OnClickListener {
  final SettingsMainHeaderView owner;

  BccEmailOpener(SettingsMainHeaderView owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    UpdateAccountBccEmailAddrActivity.start(this.owner.settingsActivity);
  }
}
