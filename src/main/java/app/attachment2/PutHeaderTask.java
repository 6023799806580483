/*
 * Pool task queued by MsgIdHeaderCache.cacheHeader that writes one header into msgid_header with
 * insert-or-replace for the owner's account.
 */
package app.attachment2;

import app.mail.model.MessageHeader;

class PutHeaderTask implements Runnable {
    final MsgIdHeaderCache owner;
    final MessageHeader header;

    PutHeaderTask(MsgIdHeaderCache owner, MessageHeader header) {
        this.owner = owner;
        this.header = header;
    }

    @Override
    public void run() {
        MsgIdHeaderCache.replaceHeader(owner.accountId, header);
    }
}
