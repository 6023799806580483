/*
 * A stored mail that adds a relative type, an earliest append time, a sent flag and a load mode to
 * the common message fields. The super constructor validates msgId and header first, so an empty
 * msgId fails before relativeType is even checked.
 */
package app.mail.model;

/**
 * A local mail: relative type (required), earliest append time, sent flag and load mode.
 */
public final class MessageBody extends AbstractMessage {
    private final MailRelativeType relativeType;
    private final long earliestAppendTime;
    private final boolean fromSendSucc;
    private final LoadMode loadMode;

    /**
     * Throws IllegalArgumentException on a null relativeType; other arguments are normalised
     * rather than rejected.
     */
    public MessageBody(long accountId, long folderId, String msgId, boolean unread, boolean flagged, MessageHeader header,
                       MailRelativeType relativeType, long earliestAppendTime, boolean fromSendSucc, LoadMode loadMode) {
        super(accountId, folderId, msgId, unread, flagged, header);
        if (relativeType == null) {
            throw new IllegalArgumentException("mailRelativeType is null!");
        }
        this.relativeType = relativeType;
        // A negative time is clamped to 0, so getEarliestAppendTime never returns a negative value.
        this.earliestAppendTime = earliestAppendTime < 0 ? 0 : earliestAppendTime;
        this.fromSendSucc = fromSendSucc;
        // A null load mode becomes Original, so getLoadMode never returns null.
        if (loadMode == null) {
            this.loadMode  = LoadMode.Original;
        } else {
            this.loadMode = loadMode;
        }
    }

    public MailRelativeType getRelativeType() {
        return relativeType;
    }

    public long getEarliestAppendTime() {
        return earliestAppendTime;
    }

    public boolean isFromSendSucc() {
        return fromSendSucc;
    }

    public LoadMode getLoadMode() {
        return loadMode;
    }
}
