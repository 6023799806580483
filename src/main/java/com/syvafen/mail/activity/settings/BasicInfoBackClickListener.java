package com.syvafen.mail.activity.settings;

import android.view.View;

class BasicInfoBackClickListener implements View.OnClickListener {
  final UpdateAccountBasicInfoActivity owner;

  BasicInfoBackClickListener(UpdateAccountBasicInfoActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    // Back click goes through onBackPressed, same as the back action callback.
    this.owner.onBackPressed();
  }
}
