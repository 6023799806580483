/*
 * Click handler that calls saveAndFinish on UpdateAccountNotifyActivity, so saving and closing
 * happen in that single activity call.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

class AccountNotifySaveClickListener implements View.OnClickListener {
  final UpdateAccountNotifyActivity owner;

  AccountNotifySaveClickListener(UpdateAccountNotifyActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    this.owner.saveAndFinish();
  }
}
