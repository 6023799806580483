/*
 * Rebuilds FileInfo objects from a Parcel for the Parcelable machinery. It uses the raw Creator
 * type, so the Object-typed methods forward to typed helpers that build FileInfo instances and
 * FileInfo[] arrays.
 */
package im.lightmail.simple.ui.view.FilePicker;

import android.os.Parcel;
import android.os.Parcelable;

final class ListItemParcelCreator
        implements Parcelable.Creator {
    public FileInfo createItem(Parcel data) {
        return new FileInfo(data);
    }

    public Object createFromParcel(Parcel source) {
        return createItem(source);
    }

    public FileInfo[] newItemArray(int size) {
        return new FileInfo[size];
    }

    public Object[] newArray(int size) {
        return newItemArray(size);
    }
}
