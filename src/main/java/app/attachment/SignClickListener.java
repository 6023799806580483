/*
 * Opens the signature editor for the account of the tapped row.
 */
package app.attachment;

import android.app.Activity;
import android.view.View;

import com.syvafen.mail.activity.settings.UpdateAccountSignActivity;

class SignClickListener implements View.OnClickListener {

    final AccountSignAdapter adapter;
    final long accountId;

    SignClickListener(AccountSignAdapter adapter, long accountId) {
        this.adapter = adapter;
        this.accountId = accountId;
    }

    @Override
    public void onClick(View v) {
        // Casts the adapter's context, so the adapter must hold an Activity.
        UpdateAccountSignActivity.startForAccount((Activity) adapter.context, accountId);
    }
}
