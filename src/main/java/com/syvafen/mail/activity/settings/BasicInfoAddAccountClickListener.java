/*
 * Reopens setup for the account shown on the basic-info screen. Accounts missing either OAuth type
 * go to manual setup; the rest go to Google OAuth with their address.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

import com.syvafen.mail.activity.GoogleOAuth2Activity;
import com.syvafen.mail.activity.ManualAccountSetupActivity;

import app.mail.model.Account;

class BasicInfoAddAccountClickListener implements View.OnClickListener {
  final UpdateAccountBasicInfoActivity owner;

  BasicInfoAddAccountClickListener(UpdateAccountBasicInfoActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    Account account = this.owner.accountManager.getAccountById(this.owner.accountId);
    // A null in either OAuth type is enough to take the manual path, and the return leaves
    // emailAddr unchanged.
    if (account.getReceiveOAuthType() == null || account.getSendOAuthType() == null) {
      ManualAccountSetupActivity.launchUpdateAccount(this.owner, this.owner.accountId);
      return;
    }

    // The address is rebuilt from its two parts, for example a header x and a tail y give x@y. It
    // is stored on the activity before the launch with 1.
    this.owner.emailAddr = String.format("%s@%s", account.getEmailAddrHeader(), account.getEmailAddrTail());
    GoogleOAuth2Activity.launch(this.owner, this.owner.emailAddr, 1);
  }
}
