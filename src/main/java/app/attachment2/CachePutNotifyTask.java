/*
 * Persists the entry of its CachePutTask through updateAttachmentPath under the cache's account
 * id.
 */
package app.attachment2;

class CachePutNotifyTask implements Runnable {

    final CachePutTask owner;

    CachePutNotifyTask(CachePutTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        MailContentCache.updateAttachmentPath(this.owner.owner.accountId, this.owner.key, this.owner.position, this.owner.entry);
    }
}
