/*
 * Orders ListItem entries by message date, newest first, for BaseMessageListAdapter.setItems. The
 * stored adapter plays no part in the comparison.
 */
package app.attachment;

import app.folder.ListItem;

import java.util.Comparator;

class ItemComparator implements Comparator {

    final BaseMessageListAdapter adapter;

    ItemComparator(BaseMessageListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByValue((ListItem) lhs, (ListItem) rhs);
    }

    public int compareByValue(ListItem lhs, ListItem rhs) {
        // A later date on rhs returns 1, so lhs sorts after it. For example, dates 5 and 9 put 9
        // first, and equal dates give 0.
        return (rhs.getMessage().getDate() > lhs.getMessage().getDate()) ? 1 : (rhs.getMessage().getDate() < lhs.getMessage().getDate()) ? -1 : 0;
    }


}
