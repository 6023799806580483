/*
 * Result callback for unlocking. On success it turns the lock on for every account held by the
 * settings activity, opens UpdateAccountPasswordActivity and shows a success toast. On failure it
 * does nothing.
 */
package com.syvafen.mail.activity.settings;

import android.app.Activity;

import com.syvafen.mail.R;
import com.syvafen.mail.helper.UnlockResultCallback;
import com.syvafen.mail.util.ToastHelper;

import app.mail.model.Account;

class UpdatePasswordOpener implements UnlockResultCallback {
  final SetPasswordToggleListener owner;

  UpdatePasswordOpener(SetPasswordToggleListener owner) {
    this.owner = owner;
  }

  @Override
  public void onSuccess(Activity activity) {
    // The settings activity holding the accounts and the account manager is reached through two
    // owner links from this callback.
    for (Account account : this.owner.owner.settingsActivity.accounts) {
      this.owner.owner.settingsActivity.accountManager.setPasswordEnabled(account.getAccountId(), true);
    }

    UpdateAccountPasswordActivity.start(activity);
    ToastHelper.showMessage(this.owner.owner.settingsActivity.getString(R.string.set_password_success), false);
  }

  @Override
  public void onFailure(Activity activity) {
  }
}
