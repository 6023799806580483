/*
 * Click handler that ends UpdateAccountBccEmailAddrActivity with finish; it does the same as
 * BccEmailBackListener, but for a view tap.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

class BccEmailCloseClickListener implements View.OnClickListener {
  final UpdateAccountBccEmailAddrActivity owner;

  BccEmailCloseClickListener(UpdateAccountBccEmailAddrActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    this.owner.finish();
  }
}
