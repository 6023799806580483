/*
 * Serves as the raw Parcelable.Creator for MessageInfo: the untyped Object methods delegate to
 * typed helpers that call MessageInfo's package-private Parcel constructor or allocate a
 * MessageInfo array.
 */
package app.mail.model;

import android.os.Parcel;
import android.os.Parcelable;

final class MessageInfoCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return createMessageInfo(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newMessageInfoArray(size);
    }

    public MessageInfo createMessageInfo(Parcel in) {
        return new MessageInfo(in);
    }

    public MessageInfo[] newMessageInfoArray(int size) {
        return new MessageInfo[size];
    }
}
