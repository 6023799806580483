/*
 * Header row for the app-lock account list that offers one switch covering every account. It
 * inflates its layout into itself and wires the switch to AllAccountsSwitchClickListener. When
 * updateVisibility is given an account count, it adds or removes this header from the owner's list
 * and syncs the switch with each account's lock flag. applyTheme recolours the same views, so
 * bindViews must have run first.
 */
package com.syvafen.mail.activity.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvafen.mail.R;

import java.util.Iterator;

import app.mail.model.Account;
import app.theme.ThemeManager;

class AllAccountsHeaderView
  extends LinearLayout {
  final UpdateAccountPasswordActivity owner;
  private final Context context;
  private View headerView;
  private TextView nameView;
  ImageButton switchButton;
  private final ThemeManager theme = ThemeManager.getInstance();

  AllAccountsHeaderView(UpdateAccountPasswordActivity owner, Context context) {
    super(context);
    this.owner = owner;
    this.context = context;
    LayoutInflater.from(this.context).inflate(R.layout.listitem_settings_set_passwd_change_account_header, this);
    bindViews();
  }

  private void bindViews() {
    this.headerView = findViewById(R.id.all_accounts);
    this.nameView = (TextView) this.headerView.findViewById(R.id.name);
    this.switchButton = (ImageButton) this.headerView.findViewById(R.id.switch_button);
    this.nameView.setText(R.string.settings_set_passwd_all_accounts);
    this.switchButton.setOnClickListener(new AllAccountsSwitchClickListener(this));
  }

  public void updateVisibility(int count) {
    // With exactly one account the header is taken out of the list, and top padding takes the
    // place of the space it used. The check for one header view keeps the removal from running
    // twice.
    if (count == 1) {
      if (this.owner.list.getHeaderViewsCount() == 1) {
        this.owner.list.removeHeaderView(this);
        this.owner.list.setPadding(0, this.getResources().getDimensionPixelOffset(R.dimen.activity_settings_vertical_margin), 0, 0);
      }
    }
    else {
      // Any other count, zero included, shows the header. The switch is on only when
      // allAccountsSelected finds every account locked.
      if (this.allAccountsSelected()) {
        this.switchButton.setSelected(true);
      }
      else {
        this.switchButton.setSelected(false);
      }

      // The header is added only when none is present, so repeated calls never stack duplicate
      // headers.
      if (this.owner.list.getHeaderViewsCount() == 0) {
        this.owner.list.addHeaderView(this);
      }
    }
  }

  /**
   * True when the list is empty or every account is behind the app lock. The first account that
   * is not makes it false.
   */
  private boolean allAccountsSelected() {
    Iterator iterator = this.owner.accounts.iterator();

    boolean result;
    Account account;
    do {
      if (!iterator.hasNext()) {
        result = true;
        return result;
      }

      account = (Account) iterator.next();
    } while (account.isPasswordEnabled());

    result = false;
    return result;
  }

  final void applyTheme() {
    this.headerView.setBackgroundDrawable(this.theme.getDrawable(R.drawable.listitem_setting_no_icon_single_bg_theme_l));
    this.nameView.setTextColor(this.theme.getColor(R.color.listitem_settings_tag_text_color_theme_l));
    this.switchButton.setImageDrawable(this.theme.getDrawable(R.drawable.settings_switch_button_theme_l));
  }
}
