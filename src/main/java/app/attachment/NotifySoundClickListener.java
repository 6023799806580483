/*
 * Opens the sound settings screen for one account, passing the ringtone item shown in that row.
 */
package app.attachment;

import android.app.Activity;
import android.view.View;

import com.syvafen.mail.activity.settings.UpdateAccountNotifyActivity;

import app.folder.RingtoneItem;

class NotifySoundClickListener implements View.OnClickListener {

    final AccountNotifyAdapter adapter;
    final long accountId;
    final RingtoneItem ringtoneItem;

    NotifySoundClickListener(AccountNotifyAdapter adapter, long accountId, RingtoneItem ringtoneItem) {
        this.adapter = adapter;
        this.accountId = accountId;
        this.ringtoneItem = ringtoneItem;
    }

    @Override
    public void onClick(View v) {
        // Casts the adapter's context, so the adapter must have been built with an Activity.
        UpdateAccountNotifyActivity.startForAccount((Activity) adapter.context, accountId, ringtoneItem);
    }
}
