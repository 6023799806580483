/*
 * Click handler for the save button that calls saveName on UpdateAccountBasicInfoActivity, the
 * same call that BasicInfoSaveDialogListener makes.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

class BasicInfoSaveClickListener implements View.OnClickListener {
  final UpdateAccountBasicInfoActivity owner;

  BasicInfoSaveClickListener(UpdateAccountBasicInfoActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    this.owner.saveName();
  }
}
