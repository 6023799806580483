package mail.protocol.response;

import app.mime.CodecUtils;

/**
 * IMAP folder names in modified UTF-7 (RFC 3501 5.1.3), e.g. "Entwürfe" is "Entw&APw-rfe".
 */
public final class FolderNameEncoder {

    private FolderNameEncoder() {
    }

    public static String encode(String name) {
        return name == null ? null : new String(name.getBytes(CodecUtils.imapCharset), CodecUtils.asciiCharset);
    }

    public static String decode(String encodedName) {
        return encodedName == null ? null : new String(encodedName.getBytes(CodecUtils.asciiCharset), CodecUtils.imapCharset);
    }
}
