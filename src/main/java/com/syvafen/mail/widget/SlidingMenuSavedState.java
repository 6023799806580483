/*
 * Saved view state for the sliding menu, carrying whether it is opened and whether it is locked
 * through a parcel.
 */
package com.syvafen.mail.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingMenuSavedState extends View.BaseSavedState {
	public static final Parcelable.Creator<SlidingMenuSavedState> CREATOR = new TokenInfo();
	public boolean locked;
	public boolean opened;

	public SlidingMenuSavedState(Parcelable source) {
		super(source);
	}

	/**
	 * Values are read in the order writeToParcel writes them: opened first, then locked.
	 */
	SlidingMenuSavedState(Parcel in) {
		super(in);
		this.opened = (in.readByte() != 0);
		this.locked = (in.readByte() != 0);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeByte((byte) (this.opened ? 1 : 0));
		out.writeInt((byte) (this.locked ? 1 : 0));
	}
}
