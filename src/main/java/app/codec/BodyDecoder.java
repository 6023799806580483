package app.codec;

import app.mime.MimeHeaderUtils;

import org.apache.james.mime4j.decoder.Base64InputStream;
import org.apache.james.mime4j.decoder.DecoderUtil;
import org.apache.james.mime4j.decoder.QuotedPrintableInputStream;
import org.apache.james.mime4j.util.CharsetUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes MIME text: RFC 2047 encoded words in header values, and part bodies in their transfer
 * encoding and charset. A missing or unknown charset is detected from the bytes.
 */
public final class BodyDecoder {

    private BodyDecoder() {
    }

    /**
     * "=?UTF-8?B?w6Q=?=.txt" gives "ä.txt"; text without encoded words stays as it is.
     */
    public static String decode(String text) {
        return text == null ? null : DecoderUtil.decodeEncodedWords(text);
    }

    public static String decodeBase64(String charset, byte[] bytes) {
        return decodeText(charset, readAll(new Base64InputStream(new ByteArrayInputStream(bytes))));
    }

    public static String decodeQuotedPrintable(String charset, byte[] bytes) {
        return decodeText(charset, readAll(new QuotedPrintableInputStream(new ByteArrayInputStream(bytes))));
    }

    public static String decodeText(String charset, byte[] bytes) {
        String javaCharset = charset == null || charset.trim().length() == 0 ? null : CharsetUtil.toJavaCharset(charset.trim());
        if (javaCharset == null) {
            return MimeHeaderUtils.decodeToString(bytes);
        }
        try {
            return new String(bytes, javaCharset);
        } catch (IOException e) {
            return MimeHeaderUtils.decodeToString(bytes);
        }
    }

    private static byte[] readAll(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // keep what was decoded before the broken input
        }
        return out.toByteArray();
    }
}
