/*
 * Two load modes, each paired with an int code that getValue returns and fromValue maps back.
 */
package app.mail.model;

public enum LoadMode {
    Original(1),
    Optimizing(2);

    private final int value;

    private LoadMode(int value) {
        this.value = value;
    }

    public static LoadMode fromValue(int value) {
        switch (value) {
            case 1:
                return LoadMode.Original;
            case 2:
                return LoadMode.Optimizing;
            // Any code other than 1 or 2, including 0 or a negative one, falls back to Original.
            default:
                return LoadMode.Original;
        }
    }

    public int getValue() {
        return this.value;
    }
}
