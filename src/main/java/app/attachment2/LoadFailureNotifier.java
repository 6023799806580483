/*
 * Removes key from attachmentRequestIds, then calls onFailed with the account id, key and position
 * on every content listener.
 */
package app.attachment2;

import java.util.ArrayList;
import java.util.List;

class LoadFailureNotifier implements Runnable {

    final String key;
    final int position;
    final MailContentCache owner;

    LoadFailureNotifier(MailContentCache owner, String key, int position) {
        this.owner = owner;
        this.key = key;
        this.position = position;
    }

    @Override
    public void run() {
        this.owner.attachmentRequestIds.remove(this.key);

        // Listeners are called from a copy, so one may register or unregister during its callback.
        List<ContentListener> listeners = new ArrayList<>(this.owner.contentListeners);
        for (ContentListener listener : listeners) {
            listener.onFailed(this.owner.accountId, this.key, this.position);
        }
    }
}
