/*
 * Flips the settings header switch and saves the new state as the Wi-Fi auto-download setting in
 * AppSettings. It then refreshes the settings list. The saved value, !selected, matches the button
 * after the flip.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

import app.database.AppSettings;

class AllAccountsToggleListener implements View.OnClickListener {
  final SettingsMainHeaderView owner;

  AllAccountsToggleListener(SettingsMainHeaderView owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    boolean selected = this.owner.switchButton.isSelected();
    this.owner.switchButton.setSelected(!selected);
    AppSettings.getInstance().setWifiAutoDownload(!selected);
    this.owner.settingsActivity.refreshList();
  }
}
