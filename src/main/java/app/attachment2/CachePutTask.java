/*
 * Stores an AttachmentInfo for a key and position in the cache's fileInfos, reports it as saved,
 * and persists it with CachePutNotifyTask on the account-keyed pool. When storage is not ready it
 * does nothing.
 */
package app.attachment2;

import com.syvafen.mail.util.ThreadPools;

class CachePutTask implements Runnable {

    final String key;
    final int position;
    final AttachmentInfo entry;
    final MailContentCache owner;

    CachePutTask(MailContentCache owner, String key, int position, AttachmentInfo entry) {
        this.owner = owner;
        this.key = key;
        this.position = position;
        this.entry = entry;
    }

    @Override
    public void run() {
        if (this.owner.isStorageReady()) {
            this.owner.fileInfos.put(MailContentCache.attachmentKey(this.key, this.position), this.entry);
            this.owner.notifyAttachmentSaved(this.key, this.position);
            ThreadPools.submitKeyed(this.owner.accountId, new CachePutNotifyTask(this));
        }
    }
}
