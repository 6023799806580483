/*
 * Handles a tap on a flag switch by flipping the switch and storing its new state as the account's
 * password flag.
 */
package app.attachment;

import android.view.View;

import account.AccountManager;

class FlagSwitchListener implements View.OnClickListener {

    final FlagSwitchAdapter adapter;
    final FlagSwitchHolder holder;
    final long accountId;

    FlagSwitchListener(FlagSwitchAdapter adapter, FlagSwitchHolder holder, long accountId) {
        this.adapter = adapter;
        this.holder = holder;
        this.accountId = accountId;
    }

    @Override
    public void onClick(View v) {
        // The switch view is updated first, and the stored value is read back from it, so the view
        // and the stored setting end up the same.
        boolean isSelected = holder.switchButton.isSelected();
        holder.switchButton.setSelected(!isSelected);
        AccountManager.getInstance().setPasswordEnabled(accountId, holder.switchButton.isSelected());
    }
}
