package im.lightmail.simple.ui.view.FilePicker;

import java.io.File;
import java.util.Comparator;

/**
 * Orders File objects by name with case folded.
 */
final class FileNameIgnoreCaseComparator implements Comparator {

    @Override
    public int compare(Object obj1, Object obj2) {
        File f1 = (File) obj1;
        File f2 = (File) obj2;
        return compareByNameIgnoreCase(f1, f2);
    }

    /**
     * With compareToIgnoreCase, "alpha" sorts before "Beta", and "A" and "a" compare equal.
     */
    public int compareByNameIgnoreCase(File f1, File f2) {
        String file1 = f1.getName();
        String file2 = f2.getName();
        return file1.compareToIgnoreCase(file2);
    }
}
