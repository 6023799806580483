/*
 * Callback that receives the adapter's selected items each time the selection changes.
 */
package app.attachment;

import app.folder.ListItem;

import java.util.Set;

public interface SelectionListener {
    public void onSelectionChanged(Set<ListItem> items);
}
