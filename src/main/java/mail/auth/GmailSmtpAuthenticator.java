package mail.auth;

import android.util.Base64;
import android.util.Pair;

import com.syvafen.mail.helper.AccountTokenManager;
import com.syvafen.mail.helper.TokenRefreshException;

import java.io.IOException;

import app.imap.ImapException;

import mail.protocol.MailConnection;
import mail.protocol.ProtocolResponseException;
import mail.protocol.ProtocolType;
import mail.protocol.SmtpClient;

class GmailSmtpAuthenticator extends OAuthAuthenticator {

    GmailSmtpAuthenticator(long accountId, String userName,
                           String accessToken, String refreshToken) {
        super(accountId, userName, accessToken, refreshToken);
    }

    @Override
    public void authenticate(MailConnection connection)
            throws IOException, ImapException {
        SmtpClient conn = (SmtpClient) connection;
        try {
            try {
                authenticateSmtp(conn);
            } catch (ImapException e) {
                if (2007 == e.errorCode && accountId >= 0) {
                    refreshAccessToken();
                    authenticateSmtp(conn);
                } else {
                    throw e;
                }
            }
        } catch (TokenRefreshException e) {
            throw new ImapException(2007, "Auth fail due to the failure of refreshing token");
        }
    }

    /**
     * 刷新 accessToken
     *
     * @throws TokenRefreshException
     */
    private void refreshAccessToken() throws TokenRefreshException {
        Pair<String, String> pair = AccountTokenManager.getInstance(
                accountId).getTokenPair(refreshToken,
                ProtocolType.IMAP);
        this.refreshToken = pair.first;
        this.accessToken = pair.second;
    }

    // 发起xoAuth2 验证
    private void authenticateSmtp(SmtpClient conn) throws IOException, ImapException {
        try {
            conn.executeComplexCommand(buildSmtpCommand(), new byte[]{});
        } catch (ProtocolResponseException e) {
            throw new ImapException(2007, "GMAIL SMTP XOAuth2 Fail. Message: " + e.message);
        }
    }

    // gmail xoauth2
    private String buildSmtpCommand() {
        return "AUTH XOAUTH2 " + new String(Base64.encode(String.format("user=%s\u0001auth=Bearer %s\u0001\u0001", userName, accessToken).getBytes(), Base64.NO_WRAP));
    }

}
