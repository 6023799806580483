/*
 * Holds metadata for one attachment of a mail: the account, message id and index that identify it,
 * plus its folder, file name, size, mail date and MIME type and subtype. The public constructor
 * validates and fills defaults. The package-private Parcel constructor, called by
 * AttachmentInfoCreator through CREATOR, restores the fields in exactly the order writeToParcel
 * writes them. Equality and hashing rest on the three identifying fields, so two records of one
 * attachment with different folders or dates compare equal.
 */
package app.mail.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Model class stores metadata information of an email attachment, with its mail's folder and date.
 */
public final class AttachmentInfo implements Parcelable {
    private final long accountId;
    private final String msgId;
    private final int idInMail;
    private final long folderId;
    private final String fileName;
    private final long fileSize;
    private final long mailDate;
    private final String mimeType;
    private final String mimeSubType;

    /**
     * The constructor rejects an empty msgId and a negative idInMail. Null strings become "".
     * A negative fileSize or mailDate becomes 0, while folderId is stored as given.
     */
    public AttachmentInfo(long accountId, String msgId, int idInMail, long folderId, String fileName, long fileSize, long mailDate, String mimeType, String mimeSubType) {
        this.accountId = accountId;
        // TextUtils.isEmpty is true for both null and "", so either kind of msgId throws before
        // any later field is set.
        if(TextUtils.isEmpty(msgId)) throw new IllegalArgumentException("msgId is empty!");
        this.msgId = msgId;
        if(idInMail < 0) throw new IllegalArgumentException("idInMail is less than zero!");
        this.idInMail = idInMail;
        this.folderId = folderId;
        if(fileName == null) this.fileName = ""; else this.fileName = fileName;
        if(fileSize < 0) this.fileSize = 0; else this.fileSize = fileSize;
        if(mailDate < 0) this.mailDate = 0; else this.mailDate = mailDate;
        if(mimeType == null) this.mimeType = ""; else this.mimeType = mimeType;
        if(mimeSubType == null) this.mimeSubType = ""; else this.mimeSubType = mimeSubType;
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

    public long getFolderId() {
        return folderId;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getMailDate() {
        return mailDate;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getMimeSubType() {
        return mimeSubType;
    }

    /**
     * Equality uses only accountId, msgId and idInMail.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || !(o instanceof AttachmentInfo)) {
            return false;
        } else {
            return ((AttachmentInfo) o).accountId == accountId
                && ((AttachmentInfo) o).msgId.equals(msgId)
                && ((AttachmentInfo) o).idInMail == idInMail;
        }
    }

    /**
     * The sum of the same fields as equals; e.g. accountId 1, msgId hash 10, idInMail 0 gives 11.
     */
    @Override
    public int hashCode() {
        // The sum is taken as a long, and Long.hashCode folds its high 32 bits into the low ones;
        // e.g. accountId 4294967296 with msgId hash 0 and idInMail 0 gives the long 2^32, which
        // hashes to 1.
        return Long.valueOf(accountId + msgId.hashCode() + idInMail).hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Fields are written in declaration order, and the Parcel constructor must read them in
        // this same sequence, so adding or reordering a field means changing both places.
        out.writeLong(accountId);
        out.writeString(msgId);
        out.writeInt(idInMail);
        out.writeLong(folderId);
        out.writeString(fileName);
        out.writeLong(fileSize);
        out.writeLong(mailDate);
        out.writeString(mimeType);
        out.writeString(mimeSubType);
    }

    /**
     * Android looks up this static CREATOR field by name when it rebuilds AttachmentInfo objects
     * from a Parcel.
     */
    public static final Parcelable.Creator<AttachmentInfo> CREATOR = new AttachmentInfoCreator();

    /**
     * Assigns the parcel values directly, so none of the public constructor's checks or defaults
     * are applied on this path.
     */
    AttachmentInfo(Parcel in) {
        accountId = in.readLong();
        msgId = in.readString();
        idInMail = in.readInt();
        folderId = in.readLong();
        fileName = in.readString();
        fileSize = in.readLong();
        mailDate = in.readLong();
        mimeType = in.readString();
        mimeSubType = in.readString();
    }
}
