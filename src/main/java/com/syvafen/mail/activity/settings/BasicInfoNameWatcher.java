/*
 * Watches the account name field and, after every edit, sets the name label back to the theme's
 * normal tag text colour. Any other colour on the label therefore lasts only until the next
 * keystroke. The other two callbacks do nothing.
 */
package com.syvafen.mail.activity.settings;

import android.text.Editable;
import android.text.TextWatcher;

import com.syvafen.mail.R;

class BasicInfoNameWatcher implements TextWatcher {
  final UpdateAccountBasicInfoActivity owner;

  BasicInfoNameWatcher(UpdateAccountBasicInfoActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count) {

  }

  @Override
  public void beforeTextChanged(CharSequence text, int start, int count, int after) {

  }

  @Override
  public void afterTextChanged(Editable editable) {
    this.owner.nameLabel.setTextColor(this.owner.themeHelper.getColor(R.color.listitem_settings_tag_text_color_theme_l));
  }
}
