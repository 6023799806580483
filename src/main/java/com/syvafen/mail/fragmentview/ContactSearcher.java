/*
 * Carries one flag through a Parcel on top of the parent view state: the Parcelable constructor
 * wraps the state being saved, and CREATOR rebuilds the object from a parcel.
 */
package com.syvafen.mail.fragmentview;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saved state of MessageListFragmentView: whether the list is in thread mode.
 */
class ContactSearcher extends View.BaseSavedState {

    boolean threadMode;

    ContactSearcher(Parcelable superState) {
        super(superState);
    }

    private ContactSearcher(Parcel in) {
        super(in);
        // Read after super(in) has consumed the parent state, matching the write order below; any
        // non-zero int counts as true.
        threadMode = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(threadMode ? 1 : 0);
    }

    public static final Parcelable.Creator<ContactSearcher> CREATOR = new Parcelable.Creator<ContactSearcher>() {
        @Override
        public ContactSearcher createFromParcel(Parcel in) {
            return new ContactSearcher(in);
        }

        @Override
        public ContactSearcher[] newArray(int size) {
            return new ContactSearcher[size];
        }
    };
}
