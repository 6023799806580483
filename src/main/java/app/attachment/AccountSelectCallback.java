/*
 * Receives the account picked in the sender popup. A protected account changes the sender only
 * after AppLockManager reports an unlock to AccountChangeCallback, and any other account becomes
 * the sender at once.
 */
package app.attachment;

import app.mail.model.Account;
import com.syvafen.mail.helper.AppLockManager;

class AccountSelectCallback implements AccountSelectListener {
   final MessageComposeAdapter owner;

    AccountSelectCallback( MessageComposeAdapter owner ){
        this.owner = owner;
    }

    public void onAccountSelected(Account account) {
        if (AppLockManager.INSTANCE.isFolderProtected(account.getAccountId())) {
            AppLockManager.INSTANCE.requireUnlock(owner.activity, true, new AccountChangeCallback(owner, account));
        } else {
            owner.selectFromAccount(account);
        }
    }
}
