/*
 * Maps IMAP and SMTP host names to message size limits in bytes. Both tables store limits in
 * megabytes, and each getter normalizes the host, looks it up and converts the entry, falling back
 * to 20 MB (20971520 bytes) for a null or unknown host.
 */
package app.mime;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class MailSizeLimits {

    /**
     * Limits in megabytes, keyed by lower-case host name; both maps are filled once in the static
     * block and only read afterwards.
     */
    final private static Map<String, Integer> imapSizeLimits = new HashMap<String, Integer>();
    final private static Map<String, Integer> smtpSizeLimits = new HashMap<String, Integer>();
    /**
     * Bounds applied by the getters: entries above LIMIT_SIZE (45) are capped at MAX_SIZE, which
     * is 45 MB in bytes, and entries below MIN_SIZE (0) fall back to the default.
     */
    private static final int MIN_SIZE = 0 * 1024 * 1024;
    private static final int LIMIT_SIZE = 45;
    private static final int MAX_SIZE = 45 * 1024 * 1024;

    static {
        // Netease
        imapSizeLimits.put("imap.163.com", 45);
        imapSizeLimits.put("imap.126.com", 45);
        // QQ
        imapSizeLimits.put("imap.qq.com", 45);
        imapSizeLimits.put("imap.exmail.qq.com", 45);
        // Gmail
        imapSizeLimits.put("imap.gmail.com", 20);
        // hotmail
        imapSizeLimits.put("imap-mail.outlook.com", 20);
        // aol
        imapSizeLimits.put("imap.aol.com", 45);
        // yahoo
        imapSizeLimits.put("imap.mail.yahoo.com", 20);
        // sina
        imapSizeLimits.put("imap.sina.cn", 45);
        imapSizeLimits.put("imap.sina.com", 45);

        // Netease
        smtpSizeLimits.put("smtp.163.com", 45);
        smtpSizeLimits.put("smtp.126.com", 45);
        // QQ
        smtpSizeLimits.put("smtp.qq.com", 45);
        smtpSizeLimits.put("smtp.exmail.qq.com", 45);
        // Gmail
        smtpSizeLimits.put("smtp.gmail.com", 20);
        // hotmail
        smtpSizeLimits.put("smtp.live.com", 20);
        // aol
        smtpSizeLimits.put("smtp.aol.com", 45);
        // yahoo
        smtpSizeLimits.put("smtp.mail.yahoo.com", 20);
        // sina
        smtpSizeLimits.put("smtp.sina.cn", 45);
        smtpSizeLimits.put("smtp.sina.com", 45);
    }

    /**
     * The host is lower-cased with Locale.US and trimmed before the lookup, so a differently cased
     * or padded name still matches. For example, a stored 20 becomes 20*1024*1024 = 20971520, and
     * a stored 45 is not above LIMIT_SIZE and becomes 47185920.
     */
    public static int getImapSizeLimit(String host) {
        if (host == null) {
            return 20971520;
        }
        host = host.toLowerCase(Locale.US).trim();
        Integer sizeLimit = imapSizeLimits.get(host);
        if (sizeLimit == null) {
            sizeLimit = 20971520;
        } else if (sizeLimit > LIMIT_SIZE) {
            sizeLimit = MAX_SIZE;
        } else if (sizeLimit < MIN_SIZE) {
            sizeLimit = 20971520;//if no size space, set bydefault
        } else {
            sizeLimit = sizeLimit * 1024 * 1024;
        }
        return sizeLimit;
    }

    /**
     * Same normalization, bounds and megabyte-to-byte conversion as getImapSizeLimit, applied to
     * the SMTP table.
     */
    public static int getSmtpSizeLimit(String host) {
        if (host == null) {
            return 20971520;
        }
        host = host.toLowerCase(Locale.US).trim();
        Integer sizeLimit = smtpSizeLimits.get(host);
        if (sizeLimit == null) {
            sizeLimit = 20971520;
        } else if (sizeLimit > LIMIT_SIZE) {
            sizeLimit = MAX_SIZE;
        } else if (sizeLimit < MIN_SIZE) {
            sizeLimit = 20971520;//if no size space, set bydefault
        } else {
            sizeLimit = sizeLimit * 1024 * 1024;
        }
        return sizeLimit;
    }

}
