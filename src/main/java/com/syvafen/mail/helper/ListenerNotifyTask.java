package com.syvafen.mail.helper;

import java.util.ArrayList;
import java.util.Iterator;

import app.mail.model.MutableAccount;

/**
 * Reports a failed account setup to every listener registered on the owner, passing email,
 * password, error code and account unchanged.
 */
class ListenerNotifyTask implements Runnable {
    final AccountSetupHelper owner;
    final String email;
    final String password;
    final int errorCode;
    final MutableAccount account;

    ListenerNotifyTask(AccountSetupHelper owner, String email, String password, int errorCode, MutableAccount account) {
        this.owner = owner;
        this.email = email;
        this.password = password;
        this.errorCode = errorCode;
        this.account = account;
    }

    @Override
    public void run() {
        // iterate over a copy so listeners may unregister while being notified
        Iterator iterator = new ArrayList(owner.accountListeners).iterator();
        while (iterator.hasNext()) {
            ((SetupCallback) iterator.next()).onSetupFailed(email, password, errorCode, account);
        }
    }
}
