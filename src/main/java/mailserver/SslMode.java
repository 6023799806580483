/*
 * Lists the connection security modes and the lowercase protocol names they use in RPC messages.
 */
package mailserver;

import android.text.TextUtils;

public enum SslMode {
    NOSSL("nossl"),
    STARTTLS("starttls"),
    SSL("ssl"),;

    /**
     * Matches exactly and case-sensitively, so "SSL", an empty string or null all return null.
     */
    public static SslMode fromProtocol(String protocol) {
        if (!TextUtils.isEmpty(protocol)) {
            for (SslMode sm : SslMode.values()) {
                if (sm.getProtocol().equals(protocol)) {
                    return sm;
                }
            }
        }
        return null;
    }

    private final String protocol;

    SslMode(String protocol) {
        this.protocol = protocol;
    }

    public String getProtocol() {
        return protocol;
    }
}
