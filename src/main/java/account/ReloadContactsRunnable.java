/*
 * Submitted by ScheduleReloadRunnable, it reruns the contact query on a worker and sends the keyed
 * map to the cache handler as message 2, which swaps the map and notifies change listeners only.
 */
package account;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.mail.model.EmailContact;

class ReloadContactsRunnable implements  Runnable{
    final ScheduleReloadRunnable scheduler;

    ReloadContactsRunnable(ScheduleReloadRunnable scheduler){
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        // Left null if the query throws or returns null; the handler then keeps the old map but
        // still notifies change listeners.
        Map<String, EmailContact> contacts = null;
        try {
            List<EmailContact> list = scheduler.owner.queryContacts();
            if (list != null) {
                contacts = new HashMap<String, EmailContact>();
                for (EmailContact contact : list) {
                    contacts.put(LocalContactCache.keyOf(contact), contact);
                }
            }
        } catch (Throwable e) {

        }
        scheduler.owner.handler.obtainMessage(2, contacts).sendToTarget();
    }
}
