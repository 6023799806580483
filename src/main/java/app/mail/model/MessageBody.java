package app.mail.model;

/**
 * A message with its content, size, inline flag and load mode; content is required.
 */
public final class MessageBody extends AbstractMessage {
    private final MailRelativeType content;
    private final long size;
    private final boolean inline;
    private final LoadMode loadMode;

    public MessageBody(long rowId, long uid, String msgId, boolean deleted, boolean answered, MessageHeader header,
                       MailRelativeType content, long size, boolean inline, LoadMode loadMode) {
        super(rowId, uid, msgId, deleted, answered, header);
        if (content == null) {
            throw new IllegalArgumentException("mailRelativeType is null!");
        }
        this.content = content;
        // Negative sizes are clamped to 0, so getSize never returns a negative value.
        this.size = size < 0 ? 0 : size;
        this.inline = inline;
        // A null load mode falls back to Original, matching LoadMode.fromValue for unknown values.
        if (loadMode == null) {
            this.loadMode  = LoadMode.Original;
        } else {
            this.loadMode = loadMode;
        }
    }

    public MailRelativeType getContent() {
        return content;
    }

    public long getSize() {
        return size;
    }

    public boolean isInline() {
        return inline;
    }

    public LoadMode getLoadMode() {
        return loadMode;
    }
}
