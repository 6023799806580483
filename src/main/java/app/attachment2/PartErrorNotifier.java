/*
 * Removes key from saveRequestIds, then calls onStopRange with the account id, name, code and
 * index on each status listener. The list is copied first, so a callback may register or
 * unregister listeners.
 */
package app.attachment2;

import java.util.ArrayList;
import java.util.List;

class PartErrorNotifier implements Runnable {

    final String key;
    final String name;
    final int code;
    final int index;
    final MailContentCache owner;

    PartErrorNotifier(MailContentCache owner, String key, String name, int code, int index) {
        this.owner = owner;
        this.key = key;
        this.name = name;
        this.code = code;
        this.index = index;
    }

    @Override
    public void run() {
        this.owner.saveRequestIds.remove(this.key);

        List<StatusListener> listeners = new ArrayList<>(this.owner.attachmentListeners);
        for (StatusListener listener : listeners) {
            listener.onStopRange(this.owner.accountId, this.name, this.code, this.index);
        }
    }
}
