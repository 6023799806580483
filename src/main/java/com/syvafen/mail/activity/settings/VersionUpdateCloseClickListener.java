/*
 * Click handler that closes VersionUpdateActivity through finish, doing for a view tap what
 * VersionUpdateBackListener does.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

class VersionUpdateCloseClickListener implements View.OnClickListener {
  final VersionUpdateActivity owner;

  VersionUpdateCloseClickListener(VersionUpdateActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    this.owner.finish();
  }
}
