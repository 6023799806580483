/*
 * Orders File objects by name with String.compareTo, so case counts and "Zeta" sorts before
 * "alpha".
 */
package im.lightmail.simple.ui.view.FilePicker;

import java.io.File;
import java.util.Comparator;

final class FileNameComparator implements Comparator {

    @Override
    public int compare(Object obj1, Object obj2) {
        File f1 = (File) obj1;
        File f2 = (File) obj2;
        return compareByName(f1, f2);
    }

    public int compareByName(File f1, File f2) {
        String file1 = f1.getName();
        String file2 = f2.getName();
        return file1.compareTo(file2);
    }
}
