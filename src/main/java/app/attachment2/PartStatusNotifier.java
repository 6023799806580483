/*
 * Removes key from headerRequestIds, then calls onProgress with the account id, name and position
 * on each status listener. Iterating over a copy lets a callback add or remove listeners.
 */
package app.attachment2;

import java.util.ArrayList;
import java.util.List;

class PartStatusNotifier implements Runnable {

    final String name;
    final int position;
    final String key;
    final MailContentCache owner;

    PartStatusNotifier(MailContentCache owner, String key, String name, int position) {
        this.owner = owner;
        this.key = key;
        this.name = name;
        this.position = position;
    }

    @Override
    public void run() {
        this.owner.headerRequestIds.remove(this.key);

        List<StatusListener> listeners = new ArrayList<>(this.owner.attachmentListeners);
        for (StatusListener listener : listeners) {
            listener.onProgress(this.owner.accountId, this.name, this.position);
        }
    }
}
