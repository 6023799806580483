package app.mail.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Model class stores metadata information of an email attachment.
 */
public final class AttachmentInfo implements Parcelable {
    private final long rowId;
    private final String msgId;
    private final int idInMail;
    private final long size;
    private final String fileName;
    private final long downloadedBytes;
    private final long totalBytes;
    private final String contentId;
    private final String filePath;

    /**
     * The constructor rejects an empty msgId and a negative idInMail. Null strings become "".
     * Negative downloadedBytes or totalBytes become 0, while size is stored as given.
     */
    public AttachmentInfo(long rowId, String msgId, int idInMail, long size, String fileName, long downloadedBytes, long totalBytes, String contentId, String filePath) {
        this.rowId = rowId;
        if(TextUtils.isEmpty(msgId)) throw new IllegalArgumentException("msgId is empty!");
        this.msgId = msgId;
        if(idInMail < 0) throw new IllegalArgumentException("idInMail is less than zero!");
        this.idInMail = idInMail;
        this.size = size;
        if(fileName == null) this.fileName = ""; else this.fileName = fileName;
        if(downloadedBytes < 0) this.downloadedBytes = 0; else this.downloadedBytes = downloadedBytes;
        if(totalBytes < 0) this.totalBytes = 0; else this.totalBytes = totalBytes;
        if(contentId == null) this.contentId = ""; else this.contentId = contentId;
        if(filePath == null) this.filePath = ""; else this.filePath = filePath;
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

    public long getSize() {
        return size;
    }

    public String getFileName() {
        return fileName;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public String getContentId() {
        return contentId;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Equality uses only rowId, msgId and idInMail, so download progress does not affect it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || !(o instanceof AttachmentInfo)) {
            return false;
        } else {
            return ((AttachmentInfo) o).rowId == rowId
                && ((AttachmentInfo) o).msgId.equals(msgId)
                && ((AttachmentInfo) o).idInMail == idInMail;
        }
    }

    /**
     * The sum of the same fields as equals; e.g. rowId 1, msgId hash 10, idInMail 0 gives 11.
     */
    @Override
    public int hashCode() {
        return Long.valueOf(rowId + msgId.hashCode() + idInMail).hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order must stay in step with the Parcel constructor, since fields are read back
     * by position.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(rowId);
        out.writeString(msgId);
        out.writeInt(idInMail);
        out.writeLong(size);
        out.writeString(fileName);
        out.writeLong(downloadedBytes);
        out.writeLong(totalBytes);
        out.writeString(contentId);
        out.writeString(filePath);
    }

    public static final Parcelable.Creator<AttachmentInfo> CREATOR = new AttachmentInfoCreator();

    /**
     * Reads fields positionally in writeToParcel order, without the public constructor's checks.
     */
    AttachmentInfo(Parcel in) {
        rowId = in.readLong();
        msgId = in.readString();
        idInMail = in.readInt();
        size = in.readLong();
        fileName = in.readString();
        downloadedBytes = in.readLong();
        totalBytes = in.readLong();
        contentId = in.readString();
        filePath = in.readString();
    }
}
