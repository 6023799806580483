/*
 * Click handler whose only work is to call saveSign on UpdateAccountSignActivity when the save
 * view is tapped.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

class SignSaveClickListener implements View.OnClickListener {
  final UpdateAccountSignActivity owner;

  SignSaveClickListener(UpdateAccountSignActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    this.owner.saveSign();
  }
}
