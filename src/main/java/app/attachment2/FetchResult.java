/*
 * Carries a worker's outcome to the cache handler: content, attachment map, completeness flag,
 * error code.
 */
package app.attachment2;

import java.util.Map;

import app.mail.model.MessageDetail;

final class FetchResult {

    String msgId;

    boolean complete;

    MessageDetail content;

    Map<String, AttachmentInfo> headers;

    int errorCode;

}
