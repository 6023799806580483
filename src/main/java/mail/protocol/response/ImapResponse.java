package mail.protocol.response;

/**
 * One response line of an IMAP server (with its literals). The tag, "*" or "+" is not an element:
 * "* 5 FETCH (UID 9)" has the elements 5, FETCH and (UID 9). A status response (OK, NO, BAD,
 * PREAUTH, BYE) holds the status, then its response code as a list when one is given, then its
 * text as one string.
 */
public class ImapResponse extends ImapResponseItem {

    private final String tag;
    private final boolean continuationRequest;
    private final boolean byeReceived;
    FieldValue responseText = FieldValue.EMPTY;

    ImapResponse(String tag, boolean continuationRequest, boolean byeReceived) {
        this.tag = tag;
        this.continuationRequest = continuationRequest;
        this.byeReceived = byeReceived;
    }

    static boolean isStatus(String s) {
        return "OK".equalsIgnoreCase(s) || "NO".equalsIgnoreCase(s) || "BAD".equalsIgnoreCase(s)
                || "PREAUTH".equalsIgnoreCase(s) || "BYE".equalsIgnoreCase(s);
    }

    /**
     * A "+" response: the server waits for more data of the command.
     */
    public boolean isContinuationRequest() {
        return continuationRequest;
    }

    /**
     * A tagged response completes the command with that tag.
     */
    public boolean isTagged() {
        return tag != null;
    }

    public boolean isOk() {
        return isStringAt(0, "OK");
    }

    /**
     * The human-readable text of a status or continuation response; EMPTY otherwise.
     */
    public FieldValue getResponseText() {
        return responseText;
    }

    /**
     * This response is the server's BYE: it closes the connection.
     */
    public boolean isServerClosed() {
        return !isTagged() && isStringAt(0, "BYE");
    }

    /**
     * A BYE was read on this connection before or with this response.
     */
    public boolean isByeReceived() {
        return byeReceived;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(continuationRequest ? "+" : tag == null ? "*" : tag);
        if (!elements.isEmpty()) {
            sb.append(' ');
            appendElements(sb);
        }
        return sb.toString();
    }
}
