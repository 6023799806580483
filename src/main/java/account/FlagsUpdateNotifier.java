/*
 * Runnable that clears a uid from the owner's pending settings and then calls onFlagsUpdateByUid
 * on each FlagsListener in owner.syncListeners.
 */
package account;

import app.mail.model.MutableAccount;

import java.util.ArrayList;
import java.util.Iterator;

class FlagsUpdateNotifier implements Runnable {

    final AccountManager owner;

    final long uid;
    final MutableAccount flags;

    FlagsUpdateNotifier(AccountManager a_, long l, MutableAccount b_) {
        owner = a_;
        uid = l;
        flags = b_;
    }

    @Override
    public void run() {
        // The uid leaves pendingSettingIds before any listener runs, so listeners no longer find
        // it pending. The loop iterates over a copy of the listener list.
        owner.pendingSettingIds.remove(uid);
        ArrayList arraylist = new ArrayList(owner.syncListeners);
        FlagsListener settingslistener;
        for (Iterator iterator = arraylist.iterator(); iterator.hasNext(); settingslistener.onFlagsUpdateByUid(flags, uid))
            settingslistener = (FlagsListener) iterator.next();

    }
}
