/*
 * Describes an attachment as either a local file with a path or a MessageInfo part, and answers
 * name, size, path, MIME type and image checks by branching on kind. A part's file path comes from
 * the account's MailContentCache, so it can change from null to a file once the part is
 * downloaded. equals and hashCode follow the same split, and the Parcelable code writes every
 * field in a fixed order that CREATOR reads back.
 */
package app.folder;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import account.LocalAttachment;
import app.attachment2.AttachmentInfo;
import app.attachment2.MailContentCache;
import app.mail.model.MessageInfo;
import com.syvafen.mail.util.FileType;
import com.syvafen.mail.util.FileUtil;

import java.io.File;

/**
 * One attachment of a mail being composed: a local file (kind 1) or a part of the original mail
 * (kind 2). The kind is read as kind and as type, and the part as messageInfo and as info; each
 * pair holds the same value. For a part, getMimeType() and getSubType() give its MIME type and
 * subtype (MessageInfo.getMimeType() and getMimeSubType()).
 */
public class AttachmentItem implements Parcelable {

    public final int kind;
    public final int type;
    public final MessageInfo messageInfo;
    public final MessageInfo info;
    public final String name;
    public final String path;
    public final long size;
    public final int width;
    public final int height;

    public AttachmentItem(File file) {
        // Width and height are not measured here and are set to -1.
        this(1, null, file.getName(), file.getPath(), file.length(), -1, -1);
    }

    public AttachmentItem(MessageInfo messageInfo) {
        // A part has no local path; getAvailablePath looks its file up instead.
        this(2, messageInfo, messageInfo.getFileName(), null, messageInfo.getSize(), -1, -1);
    }

    public AttachmentItem(String name, String path, long size, int width, int height) {
        this(1, null, name, path, size, width, height);
    }

    /**
     * The only place the fields are set, so type always equals kind and info always equals
     * messageInfo.
     */
    private AttachmentItem(int kind, MessageInfo messageInfo, String name, String path, long size, int width, int height) {
        this.kind = kind;
        this.type = kind;
        this.messageInfo = messageInfo;
        this.info = messageInfo;
        this.name = name;
        this.path = path;
        this.size = size;
        this.width = width;
        this.height = height;
    }

    /**
     * The local file, or for a part the downloaded file; null while a part is not downloaded.
     */
    public String getAvailablePath() {
        if (kind == 1) {
            return path;
        }
        // The cache is per account and keyed by the message id and the part's id within the mail.
        AttachmentInfo fileInfo = MailContentCache.getInstance(messageInfo.getAccountId())
                .getFileInfo(messageInfo.getMsgId(), messageInfo.getIdInMail());
        return fileInfo == null ? null : fileInfo.fileName;
    }

    public String getFileName() {
        return name;
    }

    public long getFileSize() {
        return size;
    }

    public boolean isImage() {
        return FileUtil.getFileType(name) == FileType.IMAGE;
    }

    public String getMimeType() {
        if (kind == 2) {
            return messageInfo.getMimeType();
        }
        // Looked up from the file on each call; a null pair from FileUtil gives a null type.
        Pair<String, String> mime = FileUtil.getMimeType(new File(path));
        return mime == null ? null : mime.first;
    }

    public String getSubType() {
        if (kind == 2) {
            return messageInfo.getMimeSubType();
        }
        Pair<String, String> mime = FileUtil.getMimeType(new File(path));
        return mime == null ? null : mime.second;
    }

    public LocalAttachment toFile() {
        if (kind == 2) {
            return new LocalAttachment(messageInfo);
        }
        return new LocalAttachment(new File(path));
    }

    /**
     * Local files are equal by path, parts by their MessageInfo.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AttachmentItem)) {
            return false;
        }
        AttachmentItem other = (AttachmentItem) o;
        // A file and a part are never equal, even with the same name.
        if (kind != other.kind) {
            return false;
        }
        if (kind == 2) {
            return messageInfo.equals(other.messageInfo);
        }
        // TextUtils.equals also treats two null paths as equal.
        return TextUtils.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        // Follows equals: equal items share the MessageInfo or the path, so their hash codes
        // match.
        if (kind == 2) {
            return messageInfo.hashCode();
        }
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(kind);
        // Null for a local file; it is read back as null.
        out.writeParcelable(messageInfo, flags);
        out.writeString(name);
        out.writeString(path);
        out.writeLong(size);
        out.writeInt(width);
        out.writeInt(height);
    }

    public static final Parcelable.Creator<AttachmentItem> CREATOR = new Parcelable.Creator<AttachmentItem>() {
        @Override
        public AttachmentItem createFromParcel(Parcel in) {
            int kind = in.readInt();
            MessageInfo messageInfo = in.readParcelable(MessageInfo.class.getClassLoader());
            // Java evaluates arguments left to right, so name, path, size, width and height are
            // read in the order writeToParcel wrote them; reordering either side mixes up the
            // fields.
            return new AttachmentItem(kind, messageInfo, in.readString(), in.readString(), in.readLong(), in.readInt(), in.readInt());
        }

        @Override
        public AttachmentItem[] newArray(int size) {
            return new AttachmentItem[size];
        }
    };
}
