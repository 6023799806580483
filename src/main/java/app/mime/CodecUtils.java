/*
 * Static helpers that convert between strings and bytes. They cover charset-based ASCII encoding
 * and decoding, Base64 through Android's Base64 class, and a byte-per-char mapping (charsToBytes
 * and bytesToLatin1String) that the header code uses to carry raw octets inside strings. There is
 * also an MD5 hex digest and stack-trace formatting. The only shared state is the three charset
 * constants.
 */
package app.mime;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.beetstra.jutf7.CharsetProvider;

public class CodecUtils {

    public static final Charset utf8Charset = Charset.forName("UTF-8");
    public static final Charset asciiCharset  = Charset.forName("US-ASCII");
    /**
     * Looked up by name from the jutf7 CharsetProvider when the class loads, rather than through
     * Charset.forName.
     */
    public static final Charset imapCharset = new CharsetProvider().charsetForName("X-RFC-3501");

    /**
     * Creator of {@link String} by passing {@code bytes[]}.
     * @param bytes bytes
     * @return ascii string
     */
    public static String bytesToAscii(byte[] bytes) {
        return CodecUtils.decodeBytes(asciiCharset, bytes);
    }

    public static byte[] stringToAsciiBytes(String strings) {
        return CodecUtils.encodeString(asciiCharset, strings);
    }

    public static String decodeBase64(String strings) {
        if (strings == null)
            return null;

        // Base64.DEFAULT tolerates line breaks in the input; malformed input makes decode throw
        // IllegalArgumentException instead of returning null.
        byte[] bytes = Base64.decode(strings, Base64.DEFAULT);
        // The decoded bytes become text in the platform default charset, not in a charset the
        // caller chooses.
        return new String(bytes);
    }

    public static String encodeBase64Utf8(String strings) {
        // If the charset name is rejected, the exception is only printed and the original,
        // unencoded string is returned.
        try {
            strings = encodeBase64(strings, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strings;
    }

    public static String encodeBase64(String strings, String charsetName) throws UnsupportedEncodingException {
        if (strings == null) {
            return strings;
        }

        // NO_WRAP keeps the result on one line with no trailing newline, so it can sit inside a
        // header value.
        return Base64.encodeToString(strings.getBytes(charsetName), Base64.NO_WRAP);
    }

    public static String encodeBase64Bytes(byte[] bytes) {
        // Null and empty arrays both give an empty string rather than null, unlike the string
        // variants above.
        if (bytes == null || bytes.length == 0)
            return "";

        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static String decodeBytes(Charset charset, byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        CharBuffer cb = charset.decode(ByteBuffer.wrap(bytes));
        // The decoder's backing array can be longer than the decoded text, so only the first
        // length() chars are copied; position is 0 here.
        return new String(cb.array(), 0, cb.length());
    }

    private static byte[] encodeString(Charset charset, String strings) {
        if (strings == null) {
            return null;
        }

        ByteBuffer bb = charset.encode(CharBuffer.wrap(strings));
        // The array is sized from the limit, not the capacity, so unused buffer space is not
        // returned; chars the charset cannot map come out as its replacement byte.
        byte[] bytes = new byte[bb.limit()];
        bb.get(bytes);
        return bytes;
    }

    public static byte[] charsToBytes(char[] chars) {
        byte[] bytes = new byte[chars.length];

        for (int i = 0; i < chars.length; i++) {
            // Keeps only the low 8 bits of each char, so 0xE9 stays 0xE9 but 0x4E2D becomes 0x2D;
            // it reverses bytesToLatin1String only for chars up to 0xFF.
            bytes[i] = (byte) chars[i];
        }

        return bytes;
    }

    public static String bytesToLatin1String(byte[] bytes) {
        ByteArrayInputStream decodeInputStream = new ByteArrayInputStream(bytes);

        StringBuilder bt = new StringBuilder();
        int d;
        while ((d = decodeInputStream.read()) != -1) {
            // read() yields 0 to 255, so each byte becomes the char with that code (0xC3 becomes
            // U+00C3), which is an ISO-8859-1 decode done by hand.
            bt.append((char) d);
        }
        return bt.toString();
    }

    public static String md5Hex(String message) {
        String digest = null;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so for non-ASCII text the digest depends
            // on that setting.
            md.update(message.getBytes());
            byte[] byteData = md.digest();
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < byteData.length; i++) {

                // Bytes below 0x10 get a leading zero so every byte is two hex digits; for example
                // 0x0A gives "0a", and the full digest is 32 lowercase chars.
                if((byteData[i]&0xff) < 0x10)
                    sb.append("0" + Integer.toHexString((byteData[i]&0xff)));
                else
                    sb.append(Integer.toHexString((byteData[i]&0xff)));
            }
            digest = sb.toString();

        } catch (NoSuchAlgorithmException e) {
        }

        // This stays null if the MD5 algorithm is not available.
        return digest;
    }

    /**
     * Returns the stack trace of the passed {@link Throwable} as {@link String}
     *
     * @param throwable
     *         The throwable to get the stack trace from
     *
     * @return The stack trace as string
     */
    public static String stackTraceToString(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);

        throwable.printStackTrace(printWriter);
        Throwable cause = throwable.getCause();
        // After the top-level trace, each cause in the chain is printed again in full, from outer
        // to inner.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }


        // Closing the writer flushes everything written so far into the StringWriter before it is
        // read.
        printWriter.close();

        return stringWriter.toString();
    }
}
