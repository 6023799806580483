/*
 * Base for OAuth-based mail login. It holds an account id, a user name and a token pair, and
 * create picks the concrete authenticator from the OAuth type and the protocol. Callers get an
 * instance from create and then call authenticate with an open connection. During that call the
 * Gmail subclasses may refresh the tokens and overwrite the two token fields.
 */
package mail.auth;

import android.text.TextUtils;

import java.io.IOException;

import app.imap.ImapException;

import app.mail.model.OAuthType;

import mail.protocol.MailConnection;
import mail.protocol.ProtocolType;

public abstract class OAuthAuthenticator {

    /**
     * The Gmail subclasses refresh tokens after an auth failure only when this id is zero or more.
     */
    protected long accountId;
    protected String userName;
    protected String refreshToken;
    protected String accessToken;

    OAuthAuthenticator(long accountId, String userName, String accessToken,
                       String refreshToken) {
        // All three strings must be non-empty, but accountId is not checked.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(accessToken)
                || TextUtils.isEmpty(refreshToken)) {
            throw new IllegalArgumentException("loginName, accessToken and refreshToken should not be empty.");
        }

        this.accountId = accountId;
        this.userName = userName;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public static OAuthAuthenticator create(ProtocolType protocolType,
                                            long accountId, String userName, String accessToken,
                                            String refreshToken, OAuthType oAuthType) {
        // Returns null for any OAuth type other than GMAIL, and for GMAIL with a protocol other
        // than IMAP or SMTP; on the GMAIL path protocolType must be non-null.
        if (OAuthType.GMAIL.equals(oAuthType)) {
            if (protocolType.equals(ProtocolType.IMAP)) {
                return new GmailImapAuthenticator(accountId, userName,
                        accessToken, refreshToken);
            }

            if (protocolType.equals(ProtocolType.SMTP)) {
                return new GmailSmtpAuthenticator(accountId, userName,
                        accessToken, refreshToken);
            }
        }
        return null;
    }

    public abstract void authenticate(MailConnection connection) throws IOException, ImapException;
}
