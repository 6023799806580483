/*
 * Runnable that removes uid from owner.pendingDefaultIds, then calls onRemoved(uid) on each
 * ServerChangeListener in a copy of owner.pushListeners, so callbacks that change the list do not
 * affect the loop.
 */
package account;

import java.util.ArrayList;
import java.util.Iterator;

class UidRemovedNotifier implements Runnable {

    final AccountManager owner;

    final long uid;

    UidRemovedNotifier(AccountManager a_, long l) {
        owner = a_;
        uid = l;
    }

    @Override
    public void run() {
        owner.pendingDefaultIds.remove(uid);
        ArrayList arraylist = new ArrayList(owner.pushListeners);
        ServerChangeListener listener;
        for (Iterator iterator = arraylist.iterator(); iterator.hasNext(); listener.onRemoved(uid))
            listener = (ServerChangeListener) iterator.next();

    }
}
