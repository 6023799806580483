package app.mime;

import java.util.regex.Pattern;


public class HeaderFolder {

    private static final Pattern CRLF_PATTERN = Pattern.compile("\r|\n");

    public static String encodeAndFold(String text, int headerLength) {
        return foldHeader(MimeEncoder.encode(text, EncodingType.TEXT_TOKEN, headerLength),
                headerLength);
    }

    /**
     * Folds the header line using CRLF before a white space character as the
     * line separator where possible.
     *
     * @param rawHeader header line
     * @param valueStartPos The number of characters before the start of the
     *            value characters within the given header
     * @return the folded header
     */
    public static String foldHeader(String rawHeader, int valueStartPos) {
        int lineLen = rawHeader.length();
        final int MAX_LINE_LEN = 76;
        // Values that fit in 76 characters including the name prefix are returned unchanged.
        if (valueStartPos + lineLen > MAX_LINE_LEN) {
            // Hmm must fold, lets do it best-effort.
            final StringBuilder result = new StringBuilder();
            // A word longer than the limit has no fold point and stays on one long line.
            int pos = findFoldPoint(rawHeader, 0);
            int next = findFoldPoint(rawHeader, pos + 1);
            // Starts negative so the first line's length includes the header name prefix. Math.max
            // clamps it to 0 when slicing.
            int lastFolded = -valueStartPos;
            for (; pos != lineLen; pos = next, next = findFoldPoint(rawHeader, pos + 1)) {
                int pieceLen = next - lastFolded;
                // Breaks before the whitespace at pos, so the continuation line begins with it.
                // With valueStartPos 9, the first break comes once the next whitespace lies past
                // index 67.
                if (pieceLen > MAX_LINE_LEN) {
                    result.append(rawHeader.substring(Math.max(0, lastFolded), pos));
                    result.append("\r\n");
                    lastFolded = pos;
                }
            }
            result.append(rawHeader.substring(Math.max(0, lastFolded)));
            return result.toString();
        } else {
            return rawHeader;
        }
    }

    /**
     * @return The position of the next space or tab at or after start, or the
     *         length of the string if there is none.
     */
    private static int findFoldPoint(String str, int start) {
        final int len = str.length();
        for (int i = start; i < len; i++) {
            char c = str.charAt(i);
            if (c == ' ' || c == '\t') {
                return i;
            }
        }
        return len;
    }
}
