package com.syvafen.mail.helper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reports the start of an account setup to every listener registered on the owner.
 */
class SetupStartRunnable implements Runnable {
    final AccountSetupHelper outer;
    final String emailAddress;
    final String password;

    SetupStartRunnable(AccountSetupHelper outer, String emailAddress, String password) {
        this.outer = outer;
        this.emailAddress = emailAddress;
        this.password = password;
    }

    @Override
    public void run() {
        // Iterating a copy lets callbacks add or remove listeners while being notified.
        Iterator it = new ArrayList(outer.accountListeners).iterator();
        while (it.hasNext())
            ((SetupCallback) it.next()).onSetupStart(emailAddress, password);
    }
}
