/*
 * Memory cache of MessageDetail whose entries are sized by each value's estimateMemorySize, so
 * maxSize is measured in those units and a null value counts as zero.
 */
package app.attachment2;

import android.util.LruCache;

import app.mail.model.MessageDetail;

final class PageLruCache extends LruCache<String, MessageDetail> {

    PageLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, MessageDetail value) {
        return this.computeSize(key, value);
    }

    protected int computeSize(String key, MessageDetail value) {
        return value == null ? 0 : value.estimateMemorySize();
    }
}
