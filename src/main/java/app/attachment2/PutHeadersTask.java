/*
 * Pool task queued by MsgIdHeaderCache.cacheHeaders that writes a batch of newly cached headers in
 * one transaction.
 */
package app.attachment2;

import java.util.List;

class PutHeadersTask implements Runnable {
    final MsgIdHeaderCache owner;
    final List headers;

    PutHeadersTask(MsgIdHeaderCache owner, List headers) {
        this.owner = owner;
        this.headers = headers;
    }

    @Override
    public void run() {
        MsgIdHeaderCache.replaceHeaders(owner.accountId, headers);
    }
}
