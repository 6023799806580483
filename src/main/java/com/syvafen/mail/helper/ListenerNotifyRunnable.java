package com.syvafen.mail.helper;

import java.util.ArrayList;
import java.util.Iterator;

import app.mail.model.MutableAccount;

class ListenerNotifyRunnable implements Runnable {
    final AccountSetupHelper outer;
    final String first;
    final String second;
    final MutableAccount payload;

    ListenerNotifyRunnable(AccountSetupHelper outer, String first, String second, MutableAccount payload) {
        this.outer = outer;
        this.first = first;
        this.second = second;
        this.payload = payload;
    }

    @Override
    public void run() {
        // Iterating a copy lets callbacks add or remove listeners without a
        // ConcurrentModificationException.
        Iterator it = new ArrayList(outer.accountListeners).iterator();
        while (it.hasNext())
            ((SetupCallback) it.next()).onSetupSuccess(first, second, payload);
    }
}
