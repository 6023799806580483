/*
 * Reports a message detail load outcome, content or error code, tagged with a block id.
 */
package app.attachment2;

import app.mail.model.MessageDetail;

public interface ContentListener {

    void onLoaded(long currentBlockId, String msgId, MessageDetail content);

    void onFailed(long currentBlockId, String msgId, int error);
}
