/*
 * Click handler that closes UpdateAccountSignActivity through finish; it does not call saveSign,
 * unlike SignSaveClickListener.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

class SignCloseClickListener implements View.OnClickListener {
  final UpdateAccountSignActivity owner;

  SignCloseClickListener(UpdateAccountSignActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    this.owner.finish();
  }
}
