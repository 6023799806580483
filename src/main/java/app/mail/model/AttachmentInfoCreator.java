/*
 * Serves as the raw Parcelable.Creator for AttachmentInfo: the untyped Object methods delegate to
 * typed helpers that call AttachmentInfo's package-private Parcel constructor or allocate an
 * AttachmentInfo array.
 */
package app.mail.model;

import android.os.Parcel;
import android.os.Parcelable;

final class AttachmentInfoCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return createAttachmentInfo(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newAttachmentInfoArray(size);
    }

    public AttachmentInfo createAttachmentInfo(Parcel in) {
        return new AttachmentInfo(in);
    }

    public AttachmentInfo[] newAttachmentInfoArray(int size) {
        return new AttachmentInfo[size];
    }

}
