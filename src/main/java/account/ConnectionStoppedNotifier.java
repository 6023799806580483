/*
 * Runnable that clears the owner's persistScheduled flag, then calls onCleared on each
 * CacheClearedListener in a copy of owner.removeListeners, so list changes made by callbacks do
 * not affect the loop.
 */
package account;

import java.util.ArrayList;
import java.util.Iterator;

class ConnectionStoppedNotifier implements Runnable {

    final AccountManager owner;

    ConnectionStoppedNotifier(AccountManager a_) {
        owner = a_;
    }

    @Override
    public void run() {
        owner.persistScheduled = false;
        ArrayList arraylist = new ArrayList(owner.removeListeners);
        CacheClearedListener accountsclearedlistener;
        for (Iterator iterator = arraylist.iterator(); iterator.hasNext(); accountsclearedlistener.onCleared())
            accountsclearedlistener = (CacheClearedListener) iterator.next();

    }
}
