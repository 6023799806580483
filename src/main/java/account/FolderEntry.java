/*
 * Holds a name, an unread flag, a count and a time, and copy returns a field-by-field duplicate.
 */
package account;

final class FolderEntry {
    String name;

    boolean unread;

    int count;

    long time;

    final FolderEntry copy() {
        FolderEntry filled = new FolderEntry();
        filled.name = this.name;
        filled.unread = this.unread;
        filled.count = this.count;
        filled.time = this.time;
        return filled;
    }
}
