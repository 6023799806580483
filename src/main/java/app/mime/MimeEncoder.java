package app.mime;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes header text as RFC 2047 encoded words ("=?UTF-8?B?...?=") when it holds characters a
 * header cannot carry as they are. Long text becomes several words of at most 75 characters,
 * separated by spaces, where HeaderFolder can fold the line.
 */
public final class MimeEncoder {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String PREFIX = "=?UTF-8?B?";
    private static final String SUFFIX = "?=";
    private static final int MAX_WORD_LENGTH = 75;
    private static final String ATEXT_SPECIALS = "!#$%&'*+-/=?^_`{|}~";

    private MimeEncoder() {
    }

    /**
     * @param usedCharacters characters already on the first line, before the text
     */
    public static String encode(String text, EncodingType type, int usedCharacters) {
        if (text == null || !needsEncoding(text)) {
            return text;
        }
        return encodeWords(text, usedCharacters);
    }

    /**
     * A display name for an address: atoms stay as they are, other ASCII text is quoted, and
     * anything else becomes encoded words.
     */
    public static String encodePhrase(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        if (needsEncoding(text)) {
            return encodeWords(text, 0);
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != ' ' && ATEXT_SPECIALS.indexOf(c) < 0) {
                return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
            }
        }
        return text;
    }

    private static boolean needsEncoding(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > 126 || (c < 32 && c != '\t')) {
                return true;
            }
        }
        return text.contains("=?");
    }

    private static String encodeWords(String text, int usedCharacters) {
        StringBuilder result = new StringBuilder();
        // Each word holds whole characters; 3 bytes become 4 base64 characters.
        int room = Math.max(MAX_WORD_LENGTH - usedCharacters, 20);
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int bytes = 0;
            while (end < text.length()) {
                int next = text.offsetByCodePoints(end, 1);
                int charBytes = text.substring(end, next).getBytes(UTF_8).length;
                if (end > start && PREFIX.length() + SUFFIX.length() + (bytes + charBytes + 2) / 3 * 4 > room) {
                    break;
                }
                bytes += charBytes;
                end = next;
            }
            if (result.length() > 0) {
                result.append(' ');
            }
            result.append(PREFIX)
                    .append(Base64.encodeToString(text.substring(start, end).getBytes(UTF_8), Base64.NO_WRAP))
                    .append(SUFFIX);
            start = end;
            room = MAX_WORD_LENGTH;
        }
        return result.toString();
    }
}
