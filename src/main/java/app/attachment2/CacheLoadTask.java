/*
 * Worker that saves a draft for one key to the database through the owning cache. It then posts a
 * CacheLoadDoneTask to the cache's handler, so the follow-up load runs on that handler's thread.
 */
package app.attachment2;

class CacheLoadTask implements Runnable {
    final MailContentCache owner;
    final String key;
    final MailDetail data;

    CacheLoadTask(MailContentCache owner, String key, MailDetail data) {
        this.owner = owner;
        this.key = key;
        this.data = data;
    }

    @Override
    public void run() {
        Throwable ex = null;
        // Any Throwable from the save is caught, so the post below still happens and the follow-up
        // runs even when saving failed.
        try {
            MailContentCache.saveDraftToDb(owner.accountId, key, data);
        } catch (Throwable t) {
            ex = t;
        }
        // Continue on the handler's thread once the save has finished
        owner.handler.post(new CacheLoadDoneTask(this));
    }
}
