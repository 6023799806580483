/*
 * Reacts to network changes for one MailContentCache. On any type other than Wi-Fi it cancels the
 * attachment loads of every non-embedded attachment for each message in the owner's auto-download
 * set, then empties the set. In every case it records the new type on the owner.
 */
package app.attachment2;

import java.util.Iterator;
import java.util.List;

import app.mail.model.MessageDetail;
import app.mail.model.MessageInfo;
import com.syvafen.mail.util.NetworkStateListener;
import com.syvafen.mail.util.NetworkType;

/**
 * A network state change event will be delivered to listener when network state changed.
 */
class NetworkChangeListener implements NetworkStateListener {
    final MailContentCache owner;

    NetworkChangeListener(MailContentCache owner) {
        this.owner = owner;
    }

    @Override
    public void onNetworkStateChanged(NetworkType newState) {
        if (!newState.equals(NetworkType.WIFI)) {
            for (Iterator<String> it = owner.autoDownloadedIds.iterator(); it.hasNext(); ) {
                String id = it.next();
                MessageDetail content = MailContentCache.getInstance(owner.accountId).getContent(id);
                // Ids with no available content are skipped but still dropped by the clear below.
                if (content != null) {
                    List<MessageInfo> refs = content.getNonEmbeddedAttachments();
                    for (MessageInfo ref : refs) {
                        owner.cancelAttachmentLoad(id, ref.getIdInMail());
                    }
                }
            }
            // Cleared after the loop rather than through the iterator, so the set is not changed
            // while it is being iterated.
            owner.autoDownloadedIds.clear();
        }
        owner.networkType = newState;
    }
}
