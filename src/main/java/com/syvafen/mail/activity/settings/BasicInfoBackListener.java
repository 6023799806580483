package com.syvafen.mail.activity.settings;

import com.syvafen.mail.widget.ActionCallback;

class BasicInfoBackListener implements ActionCallback {
  final UpdateAccountBasicInfoActivity owner;

  BasicInfoBackListener(UpdateAccountBasicInfoActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onAction() {
    // Back action goes through onBackPressed rather than finishing directly.
    this.owner.onBackPressed();
  }
}
