/*
 * Click handler that closes UpdateAccountNotifyActivity through finish, without calling
 * saveAndFinish as the save button's handler does.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

class AccountNotifyCloseClickListener implements View.OnClickListener {
  final UpdateAccountNotifyActivity owner;

  AccountNotifyCloseClickListener(UpdateAccountNotifyActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    this.owner.finish();
  }
}
