/*
 * Runs the first contact query for LocalContactCache on a ThreadPools worker, keys each contact
 * with keyOf, and sends the map to the cache handler as message 1.
 */
package account;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.mail.model.EmailContact;

class LoadContactsRunnable implements Runnable {

    final LocalContactCache owner;

    LoadContactsRunnable(LocalContactCache owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        // Stays null if the query throws or returns null; it is still sent, so the handler marks
        // the cache loaded.
        Map<String, EmailContact> contacts = null;
        try {
            List<EmailContact> list = owner.queryContacts();
            if (list != null) {
                contacts = new HashMap<String, EmailContact>();
                for (EmailContact contact : list) {
                    contacts.put(LocalContactCache.keyOf(contact), contact);
                }
            }
        } catch (Throwable e) {

        }
        owner.handler.obtainMessage(1, contacts).sendToTarget();
    }


}
