/*
 * Click handler that calls finish on UpdateAccountPasswordActivity, doing for a view tap what
 * PasswordBackListener does.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

class PasswordCloseClickListener implements View.OnClickListener {
  final UpdateAccountPasswordActivity owner;

  PasswordCloseClickListener(UpdateAccountPasswordActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    this.owner.finish();
  }
}
