/*
 * Persists the saved path of one attachment through updateAttachmentPath with the account id of
 * the cache behind the handler. The handler submits it on the account-keyed pool after a
 * successful download.
 */
package app.attachment2;

class SaveAttachmentPathTask implements Runnable {

    final AttachmentInfo entry;
    final int position;
    final CacheMessageHandler owner;
    final String key;

    SaveAttachmentPathTask(CacheMessageHandler owner, String key, int position, AttachmentInfo entry) {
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
