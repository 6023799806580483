/*
 * Parcelable creator that rebuilds BadgeTarget objects through its Parcel constructor and makes
 * typed BadgeTarget arrays.
 */
package app.badge;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelCreator implements Parcelable.Creator {
    /**
     * The Creator is raw, so these Object-returning overrides forward to the typed helpers.
     */
    @Override
    public Object createFromParcel(Parcel parcel) {
        return readInfo(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newInfoArray(size);
    }

    public BadgeTarget readInfo(Parcel in) {
        return new BadgeTarget(in);
    }

    public BadgeTarget[] newInfoArray(int size) {
        return new BadgeTarget[size];
    }

}
