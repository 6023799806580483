/*
 * Handles a tap on an account's sound switch by flipping the switch and storing the new sound
 * setting.
 */
package app.attachment;

import android.view.View;

import account.AccountManager;

class SoundSwitchListener implements View.OnClickListener {

    final AccountNotifyAdapter adapter;
    final AccountNotifyHolder holder;
    final long accountId;

    SoundSwitchListener(AccountNotifyAdapter adapter, AccountNotifyHolder holder, long accountId) {
        this.adapter = adapter;
        this.holder = holder;
        this.accountId = accountId;
    }

    @Override
    public void onClick(View v) {
        // The old state is read first, and its inverse is both shown and stored, so the view and
        // the stored setting agree.
        boolean isSelected = holder.soundSwitch.isSelected();
        holder.soundSwitch.setSelected(!isSelected);
        AccountManager.getInstance().setSoundEnabled(accountId, !isSelected);
    }
}
