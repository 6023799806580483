/*
 * Delivers a successful account setup to each SetupCallback in
 * AccountSetupHelper.accountListeners, passing on the address, password and MutableAccount it was
 * built with.
 */
package com.syvafen.mail.helper;

import java.util.ArrayList;
import java.util.Iterator;

import app.mail.model.MutableAccount;

class ListenerNotifyRunnable implements Runnable {
    final AccountSetupHelper outer;
    final String emailAddress;
    final String password;
    final MutableAccount payload;

    ListenerNotifyRunnable(AccountSetupHelper outer, String emailAddress, String password, MutableAccount payload) {
        this.outer = outer;
        this.emailAddress = emailAddress;
        this.password = password;
        this.payload = payload;
    }

    @Override
    public void run() {
        // Iterates a copy of the listener collection so a callback may unregister itself without a
        // ConcurrentModificationException.
        Iterator it = new ArrayList(outer.accountListeners).iterator();
        while (it.hasNext())
            ((SetupCallback) it.next()).onSetupSuccess(emailAddress, password, payload);
    }
}
