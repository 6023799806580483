/*
 * Handles a tap on an account's vibration switch by flipping the switch and storing the new
 * vibration setting.
 */
package app.attachment;

import android.view.View;

import account.AccountManager;

class VibrationSwitchListener implements View.OnClickListener {

    final AccountNotifyAdapter adapter;
    final AccountNotifyHolder holder;
    final long accountId;

    VibrationSwitchListener(AccountNotifyAdapter adapter, AccountNotifyHolder holder, long accountId) {
        this.adapter = adapter;
        this.holder = holder;
        this.accountId = accountId;
    }

    @Override
    public void onClick(View v) {
        // The old state is read first; its inverse is shown and stored, and the row's other
        // controls stay as they were until the next bind.
        boolean isSelected = holder.vibrationSwitch.isSelected();
        holder.vibrationSwitch.setSelected(!isSelected);
        AccountManager.getInstance().setVibrateEnabled(accountId, !isSelected);
    }
}
