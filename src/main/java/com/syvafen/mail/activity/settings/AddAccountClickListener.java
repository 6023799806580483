/*
 * Click handler for the footer's add-account row; it starts the automatic account setup flow using
 * the footer's context rather than its owning activity.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

import com.syvafen.mail.activity.AutoAccountSetupActivity;

class AddAccountClickListener implements View.OnClickListener {
    final SettingsMainFooterView owner;

    AddAccountClickListener(SettingsMainFooterView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        AutoAccountSetupActivity.start(owner.context);//自动设置收发邮箱
    }
}
