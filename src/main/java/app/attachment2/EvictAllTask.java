/*
 * Passes its delay value to deleteAccountFromDb, then evicts every entry of the static memory
 * cache.
 */
package app.attachment2;

final class EvictAllTask implements Runnable {

    final long delay;

    EvictAllTask(long delay) {
        this.delay = delay;
    }

    @Override
    public void run() {
        MailContentCache.deleteAccountFromDb(this.delay);
        MailContentCache.memoryCache.evictAll();
    }
}
