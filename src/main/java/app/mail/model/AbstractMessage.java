package app.mail.model;

import android.text.TextUtils;

import java.util.List;

/**
 * Message wrapper around a required header. The address, list and subject getters delegate to it,
 * and getTitle returns the msgId.
 */
public abstract class AbstractMessage implements Titled {
    private final long accountId;
    private final long folderId;
    private final String msgId;
    private final boolean unread;
    private final boolean flagged;
    private final MessageHeader header;

    public AbstractMessage(long accountId, long folderId, String msgId, boolean unread, boolean flagged, MessageHeader header) {
        this.accountId = accountId;
        this.folderId = folderId;
        // msgId must be non-empty because equals and hashCode dereference it; header must be
        // non-null because every content getter delegates to it.
        if (TextUtils.isEmpty(msgId)) {
            throw new IllegalArgumentException("msgId is empty!");
        }
        this.msgId = msgId;
        this.unread = unread;
        this.flagged = flagged;
        if (header == null) {
            throw new IllegalArgumentException("header is null!");
        }
        this.header = header;
    }

    public long getAccountId() {
        return accountId;
    }

    public long getFolderId() {
        return folderId;
    }

    @Override
    public String getTitle() {
        return msgId;
    }

    /**
     * The same value as getTitle(), under the name most callers use.
     */
    public String getMsgId() {
        return msgId;
    }

    public boolean isUnread() {
        return unread;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public MessageHeader getHeader() {
        return header;
    }

    public List<MailAddress> getFrom() {
        return this.header.getFrom();
    }

    public List<MailAddress> getTo() {
        return this.header.getTo();
    }

    public List<MailAddress> getCc() {
        return this.header.getCc();
    }

    public List<MailAddress> getBcc() {
        return this.header.getBcc();
    }

    public String getSubject() {
        return this.header.getSubject();
    }

    public long getDate() {
        return this.header.getDate();
    }

    public String getRawMsgId() {
        return this.header.getRawMsgId();
    }

    public List<String> getInReplyTo() {
        return this.header.getInReplyTo();
    }

    public List<String> getReferences() {
        return this.header.getReferences();
    }

    public boolean isMaybeNormalAttachment() {
        return this.header.isMaybeNormalAttachment();
    }

    public String getCollapsedSubject() {
        return this.header.getCollapsedSubject();
    }

    public String getEllipsizedSubject() {
        return this.header.getEllipsizedSubject();
    }

    /**
     * Identity is accountId, folderId and msgId; unread, flagged and the header are ignored. Any
     * two subclasses with the same three ids compare equal.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || (o != null && o instanceof AbstractMessage && ((AbstractMessage) o).accountId == this.accountId && ((AbstractMessage) o).folderId == this.folderId && ((AbstractMessage) o).msgId.equals(msgId));
    }

    /**
     * Summing the three values gives swapped accountId and folderId the same hash; equal objects
     * still hash equally.
     */
    @Override
    public int hashCode() {
        return Long.valueOf(accountId + folderId + msgId.hashCode()).hashCode();
    }
}
