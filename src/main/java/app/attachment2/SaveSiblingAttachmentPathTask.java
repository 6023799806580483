/*
 * Persists the shared AttachmentInfo for one sibling key and position through updateAttachmentPath
 * with the handler's account id. The handler submits one of these for each sibling after a
 * successful download.
 */
package app.attachment2;

class SaveSiblingAttachmentPathTask implements Runnable {

    final AttachmentInfo entry;
    final int position;
    final String key;
    final CacheMessageHandler owner;

    SaveSiblingAttachmentPathTask(CacheMessageHandler owner, String key, int position, AttachmentInfo entry) {
        this.owner = owner;
        this.key = key;
        this.position = position;
        this.entry = entry;
    }

    @Override
    public void run() {
        MailContentCache.updateAttachmentPath(this.owner.owner.accountId, this.key, this.position, this.entry);
    }
}
