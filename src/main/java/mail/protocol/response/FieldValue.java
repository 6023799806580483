package mail.protocol.response;

import app.mime.CodecUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A string element of an IMAP response: an atom, a number, a quoted string, a literal or NIL.
 * Accessors never throw: a missing element is {@link #EMPTY}, and a value that is not a number
 * reads as 0.
 */
public class FieldValue extends ImapElement {

    /**
     * Returned for any element or key that is absent, so callers may test identity with it.
     */
    public static final FieldValue EMPTY = new FieldValue(new byte[0], false);

    /**
     * The INTERNALDATE format, e.g. "17-Jul-1996 02:44:25 -0700".
     */
    public static final SimpleDateFormat mimeDateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss Z", Locale.US);

    private final byte[] data;
    private final boolean nil;

    FieldValue(byte[] data, boolean nil) {
        this.data = data;
        this.nil = nil;
    }

    @Override
    public boolean isList() {
        return false;
    }

    @Override
    public boolean isNil() {
        return nil;
    }

    /**
     * NIL and EMPTY give "".
     */
    public String getString() {
        return new String(data, CodecUtils.utf8Charset);
    }

    /**
     * The raw bytes, e.g. of a fetched body section.
     */
    public byte[] getBytes() {
        return data;
    }

    /**
     * The raw bytes as a stream, e.g. of a fetched header block.
     */
    public InputStream getContent() {
        return new ByteArrayInputStream(data);
    }

    public int toInt() {
        try {
            return Integer.parseInt(getString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long asLong() {
        try {
            return Long.parseLong(getString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Case-insensitive, as IMAP atoms are.
     */
    boolean is(String s) {
        return s != null && s.equalsIgnoreCase(getString());
    }

    boolean startsWith(String prefix) {
        return getString().regionMatches(true, 0, prefix, 0, prefix.length());
    }

    @Override
    public String toString() {
        return nil ? "NIL" : getString();
    }
}
