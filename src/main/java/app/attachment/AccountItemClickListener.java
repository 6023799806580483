/*
 * Opens the basic-info editing screen for one account when its settings row is clicked. It passes
 * that account's id and casts the owning adapter's context to an Activity, so the adapter must be
 * built with an Activity context.
 */
package app.attachment;

import android.app.Activity;
import android.view.View;

import app.mail.model.Account;

import com.syvafen.mail.activity.settings.UpdateAccountBasicInfoActivity;

class AccountItemClickListener implements android.view.View.OnClickListener {
    final SettingsAccountListAdapter adapter;
    final Account account;

    AccountItemClickListener(SettingsAccountListAdapter adapter, Account account) {
        this.adapter = adapter;
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        UpdateAccountBasicInfoActivity.start((Activity) adapter.context, account.getAccountId());
    }
}
