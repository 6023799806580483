/*
 * Orders two strings by their natural String.compareTo order. A null on either side throws a
 * RuntimeException that names which argument was null.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import java.util.Comparator;

class FileNameComparator implements Comparator {
    final FileBrowser fileBrowser;

    FileNameComparator(FileBrowser fileBowserObj) {
        this.fileBrowser = fileBowserObj;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // The casts mean any element that is not a String fails with a ClassCastException.
        return compareNames((String) o1, (String) o2);
    }

    public int compareNames(String f1, String f2) {
        if (f1 != null) {
            if (f2 == null) {
                throw new RuntimeException("f2 is null inside sort");
            }
        } else {
            throw new RuntimeException("f1 is null inside sort");
        }

        return f1.compareTo(f2);

    }
}
