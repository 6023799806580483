/*
 * Runnable that removes an account's id from owner.pendingDeleteIds and then calls
 * onMessageUpdated on each AccountDeletedListener in owner.updateListeners.
 */
package account;

import app.mail.model.Account;

import java.util.ArrayList;
import java.util.Iterator;

class MessageRemovedNotifier implements Runnable {

    final AccountManager owner;

    final Account message;

    MessageRemovedNotifier(AccountManager a_, Account a_1) {
        owner = a_;
        message = a_1;
    }

    @Override
    public void run() {
        owner.pendingDeleteIds.remove(Long.valueOf(message.getAccountId()));
        // Listeners are called from a copy, so listeners that register or unregister during the
        // callbacks do not change this pass.
        ArrayList arraylist = new ArrayList(owner.updateListeners);
        AccountDeletedListener accountlistener;
        for (Iterator iterator = arraylist.iterator(); iterator.hasNext(); accountlistener.onMessageUpdated(message))
            accountlistener = (AccountDeletedListener) iterator.next();

    }
}
