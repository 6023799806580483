/*
 * Worker for UserContentCache.getContentAsync: it reads one message's content from the database
 * and stores a hit in the owner's map under the write lock. It then hands the result, null on a
 * miss, to the callback on the main thread.
 */
package app.attachment2;

import app.mail.model.MailMessage;

class LoadUserContentTask implements Runnable {
    final UserContentCache owner;
    final String key;
    final ContentCallback callback;

    LoadUserContentTask(UserContentCache owner, String key, ContentCallback callback) {
        this.owner = owner;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public void run() {
        Throwable ex = null;
        MailMessage content = null;
        try {
            content = UserContentCache.queryContent(owner.accountId, key);
            if (content != null) {
                owner.lock.writeLock().lock();
                try {
                    // Keyed by the content's own id, which for a row read by msg_id is the
                    // requested key.
                    owner.contents.put(content.getMsgId(), content);
                } finally {
                    owner.lock.writeLock().unlock();
                }
            }
        } catch (Throwable e) {
            ex = e;
        }
        // Reached even when the query throws, so the callback is notified every time.
        UserContentCache.notifyCallback(key, callback, content);
    }
}
