/*
 * Removes key from downloadRequestIds, then calls onStop with the account id, name and code on
 * every status listener. It works on a copy of the list, so callbacks may change the registered
 * set.
 */
package app.attachment2;

import java.util.ArrayList;
import java.util.List;

class PartRetryNotifier implements Runnable {

    final String name;
    final int code;
    final String key;
    final MailContentCache owner;

    PartRetryNotifier(MailContentCache owner, String key, String name, int code) {
        this.owner = owner;
        this.key = key;
        this.name = name;
        this.code = code;
    }

    @Override
    public void run() {
        this.owner.downloadRequestIds.remove(this.key);

        List<StatusListener> listeners = new ArrayList<>(this.owner.attachmentListeners);
        for (StatusListener listener : listeners) {
            listener.onStop(this.owner.accountId, this.name, this.code);
        }
    }
}
