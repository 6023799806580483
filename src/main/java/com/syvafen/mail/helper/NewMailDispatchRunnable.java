/*
 * Fans one new-mail result out to each NewMailListener on NewMailNotifier, passing the account,
 * mailbox and count it was built with.
 */
package com.syvafen.mail.helper;

import java.util.ArrayList;
import java.util.Iterator;

class NewMailDispatchRunnable implements Runnable {
    final NewMailNotifier manager;
    final long accountId;
    final long mailboxId;
    final int count;

    NewMailDispatchRunnable(NewMailNotifier manager, long accountId, long mailboxId, int count) {
        this.manager = manager;
        this.accountId = accountId;
        this.mailboxId = mailboxId;
        this.count = count;
    }

    @Override
    public void run() {
        // Iterates a copy so a listener may unregister itself during onNewMail.
        Iterator it = (new ArrayList(manager.listeners)).iterator();
        while (it.hasNext()) {
            ((NewMailListener) it.next()).onNewMail(accountId, mailboxId, count);
        }
    }
}
