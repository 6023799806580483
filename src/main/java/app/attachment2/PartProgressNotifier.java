/*
 * Removes key from attachmentLoadIds, then reports name, index and length through onProgressRange
 * to every status listener. It works on a copy, so listeners can be added or removed during a
 * callback.
 */
package app.attachment2;

import java.util.ArrayList;
import java.util.List;

class PartProgressNotifier implements Runnable {

    final String key;
    final int index;
    final int length;
    final MailContentCache owner;
    final String name;

    PartProgressNotifier(MailContentCache owner, String key, String name, int index, int length) {
        this.owner = owner;
        this.key = key;
        this.name = name;
        this.index = index;
        this.length = length;
    }

    @Override
    public void run() {
        this.owner.attachmentLoadIds.remove(this.key);

        List<StatusListener> listeners = new ArrayList<>(this.owner.attachmentListeners);
        for (StatusListener listener : listeners) {
            listener.onProgressRange(this.owner.accountId, this.name, this.index, this.length);
        }
    }
}
