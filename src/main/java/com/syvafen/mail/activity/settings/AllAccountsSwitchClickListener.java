/*
 * Flips the all-accounts switch and writes its new state as the lock flag of every account in the
 * password activity's list.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

import app.mail.model.Account;

class AllAccountsSwitchClickListener implements View.OnClickListener {
  final AllAccountsHeaderView owner;

  AllAccountsSwitchClickListener(AllAccountsHeaderView owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    boolean selected = this.owner.switchButton.isSelected();
    this.owner.switchButton.setSelected(!selected);
    for (Account account : this.owner.owner.accounts) {
      // The value written is the switch state read after the flip: if it was off, every account
      // gets true.
      this.owner.owner.accountManager.setPasswordEnabled(account.getAccountId(), this.owner.switchButton.isSelected());
    }

  }
}
