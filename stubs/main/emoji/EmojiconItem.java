package emoji;

import java.io.Serializable;

/**
 * Stand-in for the emoji library (not available here): one emoji, held as its text (the UTF-16
 * form of its code point).
 */
public class EmojiconItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String text;

    private EmojiconItem(String text) {
        this.text = text;
    }

    public static EmojiconItem fromCodePoint(int codePoint) {
        return new EmojiconItem(new String(Character.toChars(codePoint)));
    }

    static EmojiconItem[] fromCodePoints(int... codePoints) {
        EmojiconItem[] items = new EmojiconItem[codePoints.length];
        for (int i = 0; i < codePoints.length; i++) {
            items[i] = fromCodePoint(codePoints[i]);
        }
        return items;
    }

    public String getText() {
        return text;
    }
}
