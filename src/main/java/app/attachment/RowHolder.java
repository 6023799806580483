/*
 * Row view tag: root view, cell holders in order, and bound row index.
 */
package app.attachment;

import android.view.View;

import java.util.ArrayList;

class RowHolder {
    protected int position;
    protected final ArrayList<ItemHolder> itemHolders = new ArrayList<ItemHolder>();
    protected View rootView;
}
