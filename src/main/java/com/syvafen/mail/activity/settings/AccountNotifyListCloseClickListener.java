/*
 * Click handler that ends AccountNotifyListActivity through finish; it holds only the owning
 * activity and does nothing else on a tap.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

class AccountNotifyListCloseClickListener implements View.OnClickListener {
  final AccountNotifyListActivity owner;

  AccountNotifyListCloseClickListener(AccountNotifyListActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    this.owner.finish();
  }
}
