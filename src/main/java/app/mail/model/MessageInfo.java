package app.mail.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Model class stores metadata information of an email message.
 */
public final class MessageInfo implements Parcelable {
    private final long rowId;
    private final String msgId;
    private final int idInMail;
    private final String subject;
    private final long size;
    private final boolean embedded;
    private final String contentId;
    private final String sender;
    private final String recipients;
    private final String cc;
    private final String bcc;
    private final String replyTo;
    private final String originMsgId;
    private final int originIdInMail;

    /**
     * The constructor rejects an empty msgId or originMsgId, negative ids, and an embedded part
     * without a contentId. Null strings become "" and a negative size becomes 0.
     */
    public MessageInfo(long rowId, String msgId, int idInMail, String subject, long size, boolean embedded, String contentId, String sender, String recipients, String cc, String bcc, String replyTo, String originMsgId, int originIdInMail) {
        this.rowId = rowId;
        if(TextUtils.isEmpty(msgId)) throw new IllegalArgumentException("msgId is empty!");
        this.msgId = msgId;
        if(idInMail < 0) throw new IllegalArgumentException("idInMail is less than zero!");
        this.idInMail = idInMail;
        if(subject == null) this.subject = ""; else this.subject = subject;
        if(size < 0) this.size = 0; else this.size = size;
        // This check reads the raw contentId before the null-to-empty replacement below, so null
        // and "" are both rejected.
        if(embedded && TextUtils.isEmpty(contentId)) throw new IllegalArgumentException("cid is empty when isEmbedded is true!");
        this.embedded = embedded;
        if(contentId == null) this.contentId = ""; else this.contentId = contentId;
        if(sender == null) this.sender = ""; else this.sender = sender;
        if(recipients == null) this.recipients = ""; else this.recipients = recipients;
        if(cc == null) this.cc = ""; else this.cc = cc;
        if(bcc == null) this.bcc = ""; else this.bcc = bcc;
        if(replyTo == null) this.replyTo = ""; else this.replyTo = replyTo;
        if(TextUtils.isEmpty(originMsgId)) throw new IllegalArgumentException("originMsgId is empty!");
        this.originMsgId = originMsgId;
        if(originIdInMail < 0) throw new IllegalArgumentException("originIdInMail is less than zero!");
        this.originIdInMail = originIdInMail;
    }

    public long getRowId() {
        return rowId;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getIdInMail() {
        return idInMail;
    }

    public String getSubject() {
        return subject;
    }

    public long getSize() {
        return size;
    }

    public boolean isEmbedded() {
        return embedded;
    }

    public String getContentId() {
        return contentId;
    }

    public String getSender() {
        return sender;
    }

    public String getRecipients() {
        return recipients;
    }

    public String getCc() {
        return cc;
    }

    public String getBcc() {
        return bcc;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public String getOriginMsgId() {
        return originMsgId;
    }

    public int getOriginIdInMail() {
        return originIdInMail;
    }

    /**
     * Equality uses only rowId, msgId and idInMail; two objects with different subjects or sizes
     * can still be equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || !(o instanceof MessageInfo)) {
            return false;
        } else {
            return ((MessageInfo) o).rowId == rowId
                && ((MessageInfo) o).msgId.equals(msgId)
                && ((MessageInfo) o).idInMail == idInMail;
        }
    }

    /**
     * The sum uses the same three fields as equals. Example: rowId 5, msgId hash 100, idInMail 2
     * gives the long 107, which hashes to 107.
     */
    @Override
    public int hashCode() {
        return Long.valueOf(rowId + msgId.hashCode() + idInMail).hashCode();
    }

    @Override
    public String toString() {
        return subject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor exactly, because reading is
     * positional. The boolean is written as an int, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(rowId);
        out.writeString(msgId);
        out.writeInt(idInMail);
        out.writeString(subject);
        out.writeLong(size);
        out.writeInt(embedded ? 1 : 0);
        out.writeString(contentId);
        out.writeString(sender);
        out.writeString(recipients);
        out.writeString(cc);
        out.writeString(bcc);
        out.writeString(replyTo);
        out.writeString(originMsgId);
        out.writeInt(originIdInMail);
    }

    public static final Parcelable.Creator<MessageInfo> CREATOR = new MessageInfoCreator();

    /**
     * Fields are read in writeToParcel order and taken as written, without the public
     * constructor's checks.
     */
    MessageInfo(Parcel in) {
        rowId = in.readLong();
        msgId = in.readString();
        idInMail = in.readInt();
        subject = in.readString();
        size = in.readLong();
        embedded = (in.readInt() != 0);
        contentId = in.readString();
        sender = in.readString();
        recipients = in.readString();
        cc = in.readString();
        bcc = in.readString();
        replyTo = in.readString();
        originMsgId = in.readString();
        originIdInMail = in.readInt();
    }
}
