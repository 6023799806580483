/*
 * Keeps a PageIndicatorView's page across state saving: writeToParcel stores the super state and
 * then curPage, and CREATOR rebuilds both through the private Parcel constructor.
 */
package com.syvafen.mail.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * The saved state of a PageIndicatorView: the current page.
 */
class PageIndicatorSavedState extends View.BaseSavedState {
    int curPage;

    PageIndicatorSavedState(Parcelable superState) {
        super(superState);
    }

    private PageIndicatorSavedState(Parcel in) {
        super(in);
        // curPage is read after super(in), in the same order writeToParcel writes it; changing one
        // order without the other would misread the parcel.
        curPage = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(curPage);
    }

    public static final Parcelable.Creator<PageIndicatorSavedState> CREATOR =
            new Parcelable.Creator<PageIndicatorSavedState>() {
        @Override
        public PageIndicatorSavedState createFromParcel(Parcel in) {
            return new PageIndicatorSavedState(in);
        }

        @Override
        public PageIndicatorSavedState[] newArray(int size) {
            return new PageIndicatorSavedState[size];
        }
    };
}
