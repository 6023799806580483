/*
 * Handles a tap on an account's push switch. It flips the switch, makes sure push days exist when
 * turning on, records a statistics event when turning off, and stores the new push flag on the
 * bound inbox folder.
 */
package app.attachment;

import android.view.View;

import com.syvafen.mail.helper.PushTimeHelper;
import com.syvafen.mail.util.PushStatistics;

import account.FolderCache;
import app.mail.model.MailFolder;

class PushSwitchListener implements View.OnClickListener {

    final AccountNotifyAdapter adapter;
    final AccountNotifyHolder holder;
    final long accountId;
    final MailFolder pushItem;

    PushSwitchListener(AccountNotifyAdapter adapter, AccountNotifyHolder holder, long accountId, MailFolder pushItem) {
        this.adapter = adapter;
        this.holder = holder;
        this.accountId = accountId;
        this.pushItem = pushItem;
    }

    @Override
    public void onClick(View v) {
        boolean isSelected = holder.pushSwitch.isSelected();
        holder.pushSwitch.setSelected(!isSelected);
        // isSelected holds the state before the tap, so this branch runs when push is being turned
        // on. Days are ensured first because a bind with no days would set the flag back to off.
        if (!isSelected) {
            PushTimeHelper pushTimeHelper = PushTimeHelper.getInstance();
            pushTimeHelper.ensureDaysSelected();
        }
        // This branch runs only when push is being turned off, so the event is recorded on
        // disable.
        if (isSelected) {
            PushStatistics.recordEvent("settings_close_pushing_msg");
        }
        // Only the push switch changes here; the vibration, sound and time rows keep their enabled
        // state until the list binds them again.
        FolderCache.getInstance(accountId).setNeedPush(pushItem.getRowId(), !isSelected);
    }
}
