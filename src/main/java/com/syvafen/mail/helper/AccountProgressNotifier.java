/*
 * Runnable that reports a failed setup for one account to every AccountSetupResultListener held by
 * an AccountSetupHelper, passing the stored account and errorCode to onFailure.
 */
package com.syvafen.mail.helper;

import app.mail.model.MutableAccount;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 遍历 mailListeners 中所有 {@link AccountSetupResultListener} 回调，通知带状态码的配置结果。
 */
class AccountProgressNotifier implements Runnable {
    final AccountSetupHelper manager;
    final MutableAccount account;
    final int errorCode;

    AccountProgressNotifier(AccountSetupHelper manager, MutableAccount account, int errorCode) {
        this.manager = manager;
        this.account = account;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        // Loops over a snapshot of manager.mailListeners, so changes to that list made during a
        // callback take effect only on later notifications.
        Iterator iterator = new ArrayList<AccountSetupResultListener>(manager.mailListeners).iterator();

        while (iterator.hasNext()) {
            AccountSetupResultListener listener = (AccountSetupResultListener) iterator.next();
            // Every listener receives the same account and error code.
            listener.onFailure(account, errorCode);
        }
    }
}
