/*
 * Describes one attachment of a message in an account: its index in the mail, file name, size,
 * embedded flag and content id, transfer encoding, MIME type, disposition, IMAP part index and an
 * origin message id and index. The public constructor validates and fills defaults. The
 * package-private Parcel constructor, reached through MessageInfoCreator via CREATOR, restores the
 * fields in writeToParcel's order. MessageDetail reads isEmbedded to filter attachments and to
 * choose its layouts. Equality and hashing use accountId, msgId and idInMail, and toString yields
 * the file name.
 */
package app.mail.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Model class stores metadata information of one attachment (MIME part) of an email message.
 */
public final class MessageInfo implements Parcelable {
    private final long accountId;
    private final String msgId;
    private final int idInMail;
    private final String fileName;
    private final long size;
    private final boolean embedded;
    private final String contentId;
    private final String transferEncoding;
    private final String mimeType;
    private final String mimeSubType;
    private final String disposition;
    private final String imapIndexInMessage;
    private final String originMsgId;
    private final int originIdInMail;

    public MessageInfo(long accountId, String msgId, int idInMail, String fileName, long size, boolean embedded, String contentId, String transferEncoding, String mimeType, String mimeSubType, String disposition, String imapIndexInMessage, String originMsgId, int originIdInMail) {
        this.accountId = accountId;
        if(TextUtils.isEmpty(msgId)) throw new IllegalArgumentException("msgId is empty!");
        this.msgId = msgId;
        if(idInMail < 0) throw new IllegalArgumentException("idInMail is less than zero!");
        this.idInMail = idInMail;
        if(fileName == null) this.fileName = ""; else this.fileName = fileName;
        if(size < 0) this.size = 0; else this.size = size;
        // The content id is tested before it is defaulted, so null or "" throws only for an
        // embedded part.
        if(embedded && TextUtils.isEmpty(contentId)) throw new IllegalArgumentException("cid is empty when isEmbedded is true!");
        this.embedded = embedded;
        if(contentId == null) this.contentId = ""; else this.contentId = contentId;
        if(transferEncoding == null) this.transferEncoding = ""; else this.transferEncoding = transferEncoding;
        if(mimeType == null) this.mimeType = ""; else this.mimeType = mimeType;
        if(mimeSubType == null) this.mimeSubType = ""; else this.mimeSubType = mimeSubType;
        if(disposition == null) this.disposition = ""; else this.disposition = disposition;
        // An absent part index is stored as "" rather than rejected, unlike in ImapMessageRef.
        if(imapIndexInMessage == null) this.imapIndexInMessage = ""; else this.imapIndexInMessage = imapIndexInMessage;
        // The origin pair follows the same rules as msgId and idInMail: the id must be non-empty
        // and the index at least 0.
        if(TextUtils.isEmpty(originMsgId)) throw new IllegalArgumentException("originMsgId is empty!");
        this.originMsgId = originMsgId;
        if(originIdInMail < 0) throw new IllegalArgumentException("originIdInMail is less than zero!");
        this.originIdInMail = originIdInMail;
    }

    public long getAccountId() {
        return accountId;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getIdInMail() {
        return idInMail;
    }

    public String getFileName() {
        return fileName;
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

    public String getTransferEncoding() {
        return transferEncoding;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getMimeSubType() {
        return mimeSubType;
    }

    public String getDisposition() {
        return disposition;
    }

    public String getImapIndexInMessage() {
        return imapIndexInMessage;
    }

    public String getOriginMsgId() {
        return originMsgId;
    }

    public int getOriginIdInMail() {
        return originIdInMail;
    }

    /**
     * Equality uses only accountId, msgId and idInMail; two objects with different file names or sizes
     * can still be equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || !(o instanceof MessageInfo)) {
            return false;
        } else {
            return ((MessageInfo) o).accountId == accountId
                && ((MessageInfo) o).msgId.equals(msgId)
                && ((MessageInfo) o).idInMail == idInMail;
        }
    }

    /**
     * The sum uses the same three fields as equals. Example: accountId 5, msgId hash 100, idInMail 2
     * gives the long 107, which hashes to 107.
     */
    @Override
    public int hashCode() {
        return Long.valueOf(accountId + msgId.hashCode() + idInMail).hashCode();
    }

    @Override
    public String toString() {
        // Yields only the file name, which is "" when none was given.
        return fileName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Fields are written in declaration order, and the Parcel constructor reads them in the
        // same sequence; a field added to one side must be added to the other at the same place.
        out.writeLong(accountId);
        out.writeString(msgId);
        out.writeInt(idInMail);
        out.writeString(fileName);
        out.writeLong(size);
        // The flag travels as the int 1 or 0 and is read back as true for any non-zero value.
        out.writeInt(embedded ? 1 : 0);
        out.writeString(contentId);
        out.writeString(transferEncoding);
        out.writeString(mimeType);
        out.writeString(mimeSubType);
        out.writeString(disposition);
        out.writeString(imapIndexInMessage);
        out.writeString(originMsgId);
        out.writeInt(originIdInMail);
    }

    /**
     * Android looks up this static CREATOR field by name when it rebuilds MessageInfo objects from
     * a Parcel.
     */
    public static final Parcelable.Creator<MessageInfo> CREATOR = new MessageInfoCreator();

    /**
     * Assigns the parcel values directly, skipping the public constructor's checks and defaults.
     */
    MessageInfo(Parcel in) {
        accountId = in.readLong();
        msgId = in.readString();
        idInMail = in.readInt();
        fileName = in.readString();
        size = in.readLong();
        embedded = (in.readInt() != 0);
        contentId = in.readString();
        transferEncoding = in.readString();
        mimeType = in.readString();
        mimeSubType = in.readString();
        disposition = in.readString();
        imapIndexInMessage = in.readString();
        originMsgId = in.readString();
        originIdInMail = in.readInt();
    }
}
