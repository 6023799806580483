/*
 * ActionCallback that closes VersionUpdateActivity with finish when the action fires, keeping only
 * a reference to it.
 */
package com.syvafen.mail.activity.settings;

import com.syvafen.mail.widget.ActionCallback;

class VersionUpdateBackListener implements ActionCallback {
  final VersionUpdateActivity owner;

  VersionUpdateBackListener(VersionUpdateActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onAction() {
    this.owner.finish();
  }
}
