/*
 * Holds one sender's address parts, name, newest date and attachment list, and combines two
 * entries for the same sender through merge, which builds a new item rather than changing either
 * one. Null strings become empty strings and a null list an empty one, both in the constructor and
 * after unparceling, since CREATOR goes through the same constructor.
 */
package app.folder;

import android.os.Parcel;
import android.os.Parcelable;

import app.mail.model.AttachmentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One sender and the attachments of their mails, for the attachment screens. getTimestamp() is the
 * date of the newest of those mails. Passed as an Intent extra and used as a map key.
 */
public class EmailAddressItem implements Parcelable {

    private final String localPart;
    private final String domain;
    private final String displayName;
    private final long timestamp;
    private final List<AttachmentInfo> attachments;

    public EmailAddressItem(String localPart, String domain, String displayName, long timestamp, List<AttachmentInfo> attachments) {
        this.localPart = localPart == null ? "" : localPart;
        this.domain = domain == null ? "" : domain;
        this.displayName = displayName == null ? "" : displayName;
        this.timestamp = timestamp;
        // A non-null list is kept, not copied, so changes made through getAttachments or by the
        // caller show here.
        this.attachments = attachments == null ? new ArrayList<AttachmentInfo>() : attachments;
    }

    public String getLocalPart() {
        return localPart;
    }

    public String getDomain() {
        return domain;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * local@domain.
     */
    public String getAddress() {
        // Empty parts still give the at sign, e.g. "@" when both are empty.
        return localPart + "@" + domain;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<AttachmentInfo> getAttachments() {
        return attachments;
    }

    /**
     * The same sender with the attachments of both and the newer date. The display name is this
     * one's unless it is empty.
     */
    public EmailAddressItem merge(EmailAddressItem other) {
        List<AttachmentInfo> all = new ArrayList<AttachmentInfo>(attachments);
        all.addAll(other.attachments);
        // The address parts are this item's and are not compared with other's. Example: dates 100
        // and 250 give 250.
        return new EmailAddressItem(localPart, domain, displayName.isEmpty() ? other.displayName : displayName,
                Math.max(timestamp, other.timestamp), all);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        EmailAddressItem other = (EmailAddressItem) o;
        // The display name plays no part in equality.
        return timestamp == other.timestamp && localPart.equals(other.localPart) && domain.equals(other.domain)
                && attachments.equals(other.attachments);
    }

    @Override
    public int hashCode() {
        // Leaves out attachments and the display name; equal items agree on the fields used here,
        // so their hash codes are equal. The long date is folded by XOR of its high and low 32
        // bits.
        return (localPart.hashCode() * 31 + domain.hashCode()) * 31 + (int) (timestamp ^ (timestamp >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(localPart);
        out.writeString(domain);
        out.writeString(displayName);
        out.writeLong(timestamp);
        // Each AttachmentInfo is written by its own writeToParcel; createFromParcel reads the
        // fields back in this order.
        out.writeTypedList(attachments);
    }

    public static final Parcelable.Creator<EmailAddressItem> CREATOR = new Parcelable.Creator<EmailAddressItem>() {
        @Override
        public EmailAddressItem createFromParcel(Parcel in) {
            String localPart = in.readString();
            String domain = in.readString();
            String displayName = in.readString();
            long timestamp = in.readLong();
            List<AttachmentInfo> attachments = new ArrayList<AttachmentInfo>();
            in.readTypedList(attachments, AttachmentInfo.CREATOR);
            return new EmailAddressItem(localPart, domain, displayName, timestamp, attachments);
        }

        @Override
        public EmailAddressItem[] newArray(int size) {
            return new EmailAddressItem[size];
        }
    };
}
