/*
 * Parcelable creator that rebuilds GoogleOAuth2Info objects from a parcel and allocates typed
 * arrays of them.
 */
package com.syvafen.mail.helper;

import android.os.Parcel;
import android.os.Parcelable;

final class TokenInfoCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel p) {
        return readFromParcel(p);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public GoogleOAuth2Info readFromParcel(Parcel source) {
        // Reading is left entirely to the GoogleOAuth2Info parcel constructor, which must read
        // fields in the order they were written.
        return new GoogleOAuth2Info(source);
    }

    public GoogleOAuth2Info[] createArray(int size) {
        return new GoogleOAuth2Info[size];
    }
}
