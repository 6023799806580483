/*
 * Keeps one lazily created SSL socket factory for each mode: one with certificate checks from
 * getDefault and one without them from getInsecure. The method is synchronized, so concurrent
 * first calls create only one factory per mode. Each mode keeps the handshake timeout of its first
 * call, and timeouts passed in later calls are ignored.
 */
package app.mime;

import android.net.SSLCertificateSocketFactory;

public class SslSocketFactoryCache {
    private static SSLCertificateSocketFactory insecureFactory;
    private static SSLCertificateSocketFactory defaultFactory;

    public static synchronized SSLCertificateSocketFactory getSocketFactory(boolean insecure,
                                                                            int handshakeTimeoutMillis) {

        if (insecure) {
            if (insecureFactory == null) {
                insecureFactory = (SSLCertificateSocketFactory)
                        SSLCertificateSocketFactory.getInsecure(handshakeTimeoutMillis, null);
            }

            return insecureFactory;
        } else {
            if (defaultFactory == null) {
                defaultFactory = (SSLCertificateSocketFactory)
                        SSLCertificateSocketFactory.getDefault(handshakeTimeoutMillis, null);
            }

            return defaultFactory;
        }
    }
}
