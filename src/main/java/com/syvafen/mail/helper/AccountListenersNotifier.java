/*
 * Runnable that tells every AccountSetupResultListener registered on an AccountSetupHelper that
 * setup succeeded for one account, calling onSuccess on each in list order.
 */
package com.syvafen.mail.helper;

import app.mail.model.MutableAccount;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 遍历 mailListeners 中所有 {@link AccountSetupResultListener} 回调，通知账户配置成功。
 */
class AccountListenersNotifier implements Runnable {
    final AccountSetupHelper manager;
    final MutableAccount account;

    AccountListenersNotifier(AccountSetupHelper manager, MutableAccount account) {
        this.manager = manager;
        this.account = account;
    }

    @Override
    public void run() {
        // Iterates a copy of manager.mailListeners, so a listener that adds or removes listeners
        // inside onSuccess does not change this pass.
        Iterator iterator = new ArrayList<AccountSetupResultListener>(manager.mailListeners).iterator();

        while (iterator.hasNext()) {
            AccountSetupResultListener listener = (AccountSetupResultListener) iterator.next();
            listener.onSuccess(account);
        }
    }
}
