/*
 * Holds a label plus a fixed-size array of strings, and reads them back without ever returning
 * null or throwing for a bad index.
 */
package app.mail.parser;

public class LabeledStrings {
    static final LabeledStrings EMPTY = new LabeledStrings("", 0);

    public String label;
    String[] values;

    LabeledStrings(String label, int count) {
        this.values = new String[count];
        this.label = label;
    }

    /**
     * Example: with three slots, get(3), get(-1) and a null slot all give the empty string, and so
     * does any index on EMPTY.
     */
    public String get(int columnIndex) {
        if (values.length == 0) {
            return "";
        } else if (columnIndex < 0 || columnIndex >= values.length) {
            return "";
        } else {
            return values[columnIndex] == null ? "" : values[columnIndex];
        }
    }
}
