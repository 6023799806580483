/*
 * Holds a notification sound as a title and a Uri string, and can be passed in a Parcel. fromUri
 * fills the title from RingtoneManager. Equality and hash go by the Uri only, so two items with
 * different titles for the same sound are equal.
 */
package app.folder;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A notification sound: its title and its Uri string. Two items are equal when their Uris are.
 */
public class RingtoneItem implements Parcelable {

    private String title;
    private String uri;

    public RingtoneItem(String title, String uri) {
        this.title = title;
        this.uri = uri;
    }

    /**
     * Looks the title up in RingtoneManager; "" when the Uri is empty or names no ringtone.
     */
    public static RingtoneItem fromUri(Context context, String uri) {
        String title = "";
        // A null or empty Uri skips the lookup and keeps the title empty.
        if (!TextUtils.isEmpty(uri)) {
            Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(uri));
            if (ringtone != null) {
                title = ringtone.getTitle(context);
            }
        }
        return new RingtoneItem(title, uri);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null Uris as equal, which matches hashCode returning 0 for a
        // null Uri.
        return this == o || (o instanceof RingtoneItem && TextUtils.equals(((RingtoneItem) o).uri, uri));
    }

    @Override
    public int hashCode() {
        return uri == null ? 0 : uri.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // createFromParcel reads the title and then the uri, so this write order must stay the
        // same.
        out.writeString(title);
        out.writeString(uri);
    }

    public static final Parcelable.Creator<RingtoneItem> CREATOR = new Parcelable.Creator<RingtoneItem>() {
        @Override
        public RingtoneItem createFromParcel(Parcel in) {
            return new RingtoneItem(in.readString(), in.readString());
        }

        @Override
        public RingtoneItem[] newArray(int size) {
            return new RingtoneItem[size];
        }
    };
}
