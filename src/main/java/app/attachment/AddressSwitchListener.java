/*
 * Handles a tap on a BCC switch by flipping its selected state and storing the account's BCC
 * address to match.
 */
package app.attachment;

import android.view.View;

import account.AccountManager;

class AddressSwitchListener implements View.OnClickListener {

    final AddressSwitchAdapter adapter;
    final AddressSwitchHolder holder;
    final long accountId;
    final String address;

    AddressSwitchListener(AddressSwitchAdapter adapter, AddressSwitchHolder holder, long accountId, String address) {
        this.adapter = adapter;
        this.holder = holder;
        this.accountId = accountId;
        this.address = address;
    }

    @Override
    public void onClick(View v) {
        // The switch is flipped first, and its new state decides what is stored: on stores the
        // shown address, off stores an empty string.
        boolean isSelected = holder.switchButton.isSelected();
        holder.switchButton.setSelected(!isSelected);
        AccountManager.getInstance().setBccAddress(accountId, holder.switchButton.isSelected() ? address : "");
    }
}
