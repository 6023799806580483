/*
 * Unlock callback that starts SetPasswordMainActivity from the activity passed in once unlocking
 * succeeds. On denial nothing happens, so the user stays on the current screen.
 */
package com.syvafen.mail.activity.settings;

import android.app.Activity;

import com.syvafen.mail.helper.UnlockCallback;

class SetPasswordMainOpener implements UnlockCallback {
  final SetPasswordToggleListener owner;

  SetPasswordMainOpener(SetPasswordToggleListener owner) {
    this.owner = owner;
  }

  @Override
  public void onUnlocked(Activity activity) {
    SetPasswordMainActivity.start(activity);
  }

  @Override
  public void onDenied(Activity activity) {

  }
}
