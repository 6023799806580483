/*
 * Removes key from decodeRequestIds, then reports name and code through onError to every status
 * listener. The list is copied first, so a listener may register or unregister others while being
 * called.
 */
package app.attachment2;

import java.util.ArrayList;
import java.util.List;

class PartCompleteNotifier implements Runnable {

    final String name;
    final String key;
    final int code;
    final MailContentCache owner;

    PartCompleteNotifier(MailContentCache owner, String key, String name, int code) {
        this.owner = owner;
        this.key = key;
        this.name = name;
        this.code = code;
    }

    @Override
    public void run() {
        this.owner.decodeRequestIds.remove(this.key);

        List<StatusListener> listeners = new ArrayList<>(this.owner.attachmentListeners);
        for (StatusListener listener : listeners) {
            listener.onError(this.owner.accountId, this.name, this.code);
        }
    }
}
