/*
 * Passes the account id to onValue of every sender listener, iterating over a copy of the list.
 */
package app.attachment2;

import java.util.ArrayList;
import java.util.List;

class QueueDrainTask implements Runnable {

    final MailContentCache owner;

    QueueDrainTask(MailContentCache owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The flag is cleared before the callbacks, so cleanupScheduled is already false while
        // listeners run.
        this.owner.cleanupScheduled = false;
        List<ResultListener> listeners = new ArrayList<>(this.owner.senderListeners);
        for (ResultListener listener : listeners) {
            listener.onValue(this.owner.accountId);
        }
    }
}
