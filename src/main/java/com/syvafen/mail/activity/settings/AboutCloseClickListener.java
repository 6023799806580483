/*
 * Click handler that closes the owning AboutActivity by calling its finish method when the bound
 * view is tapped.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

class AboutCloseClickListener implements View.OnClickListener {
  final AboutActivity owner;

  AboutCloseClickListener(AboutActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    this.owner.finish();
  }
}
