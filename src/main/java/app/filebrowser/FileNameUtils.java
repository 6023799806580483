package app.filebrowser;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Helpers for turning attachment names into usable file names.
 */
public final class FileNameUtils {
    /**
     * Filled once in the static block and only read afterwards.
     */
    private static final Set<Character> INVALID_CHARS = new HashSet<Character>();
    static {
        INVALID_CHARS.add('|');
        INVALID_CHARS.add('\\');
        INVALID_CHARS.add('?');
        INVALID_CHARS.add('*');
        INVALID_CHARS.add('<');
        INVALID_CHARS.add('\"');
        INVALID_CHARS.add(':');
        INVALID_CHARS.add('>');
        INVALID_CHARS.add('\n');
        INVALID_CHARS.add('\r');
    }

    /**
     * Replaces each listed character one for one with '_', so the length is kept. Null or empty
     * input is returned unchanged.
     */
    public static String replaceInvalidChars(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < fileName.length(); ++i) {
                char c = fileName.charAt(i);
                if (INVALID_CHARS.contains(Character.valueOf(c))) {
                    sb.append('_');
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        } else {
            return fileName;
        }
    }

    /**
     * Check whether a String is null or empty string.
     *
     * @param str the string need to check.
     * @return true if the string is null or empty string , false if not.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

}
