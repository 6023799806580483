/*
 * Stores the super state and then selectedTag in a Parcel, and CREATOR restores them in that order
 * through the private Parcel constructor.
 */
package com.syvafen.mail.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * The saved state of an EmojiconInputWidget: the tag of the selected emoji tab.
 */
class SavedState extends View.BaseSavedState {
    String selectedTag;

    SavedState(Parcelable superState) {
        super(superState);
    }

    private SavedState(Parcel in) {
        super(in);
        // selectedTag may come back null, since writeString accepts a null tag; this read must
        // stay after super(in) to match writeToParcel.
        selectedTag = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(selectedTag);
    }

    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
        @Override
        public SavedState createFromParcel(Parcel in) {
            return new SavedState(in);
        }

        @Override
        public SavedState[] newArray(int size) {
            return new SavedState[size];
        }
    };
}
