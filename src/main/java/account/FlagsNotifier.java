/*
 * Runnable that passes its stored MutableAccount and int value to onFlagsUpdate on each
 * FlagsListener registered in owner.syncListeners.
 */
package account;

import app.mail.model.MutableAccount;

import java.util.ArrayList;
import java.util.Iterator;

class FlagsNotifier implements Runnable {

    final AccountManager owner;

    final MutableAccount flags;
    final int value;

    FlagsNotifier(AccountManager a_, MutableAccount b_, int i) {
        owner = a_;
        flags = b_;
        value = i;
    }

    @Override
    public void run() {
        // Iterates over a copy, so changes to syncListeners made during the callbacks do not
        // affect this pass.
        ArrayList arraylist = new ArrayList(owner.syncListeners);
        FlagsListener settingslistener;
        for (Iterator iterator = arraylist.iterator(); iterator.hasNext(); settingslistener.onFlagsUpdate(flags, value))
            settingslistener = (FlagsListener) iterator.next();

    }
}
