/*
 * Orders FileEntry objects by modifiedTime, newest first.
 */
package im.lightmail.simple.ui.view.FilePicker;

import java.util.Comparator;

final class ModifiedTimeComparator implements Comparator {

    @Override
    public int compare(Object obj1, Object obj2) {
        FileEntry entry1 = (FileEntry) obj1;
        FileEntry entry2 = (FileEntry) obj2;
        return compareByTime(entry1, entry2);
    }

    public int compareByTime(FileEntry entry1, FileEntry entry2) {
        if (entry1.modifiedTime == entry2.modifiedTime) {
            return 0;
        }
        // Example: times 200 and 100 give -1, so the entry at 200 sorts before the one at 100.
        // Equal times give 0.
        return entry1.modifiedTime < entry2.modifiedTime ? 1 : -1;
    }
}
