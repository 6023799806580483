/*
 * Rebuilds saved sliding-menu state by passing the Parcel to the SlidingMenuSavedState
 * constructor, which reads the state back from it.
 */
package com.syvafen.mail.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates SlidingMenuSavedState objects from a Parcel (SlidingMenuSavedState.CREATOR).
 */
class TokenInfo implements Parcelable.Creator<SlidingMenuSavedState> {

    @Override
    public SlidingMenuSavedState createFromParcel(Parcel in) {
        return new SlidingMenuSavedState(in);
    }

    @Override
    public SlidingMenuSavedState[] newArray(int size) {
        // The array's slots all start as null.
        return new SlidingMenuSavedState[size];
    }
}
