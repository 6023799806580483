package mail.auth;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.syvafen.mail.helper.AccountTokenManager;
import com.syvafen.mail.helper.TokenRefreshException;

import java.io.IOException;

import app.imap.ImapException;

import mail.protocol.AlertException;
import mail.protocol.ImapConnection;
import mail.protocol.MailConnection;
import mail.protocol.ProtocolType;

class GmailImapAuthenticator extends OAuthAuthenticator {

    GmailImapAuthenticator(long accountId, String userName, String accessToken,
                           String refreshToken) {
        super(accountId, userName, accessToken, refreshToken);
    }

    @Override
    public void authenticate(MailConnection connection)
            throws IOException, ImapException {
        ImapConnection conn = (ImapConnection) connection;
        try {
            try {
                authenticateImap(conn);
            } catch (ImapException e) {
                if (2002 == e.errorCode && accountId >= 0) {
                    refreshAccessToken();
                    authenticateImap(conn);
                } else {
                    throw e;
                }
            }
        } catch (TokenRefreshException e) {
            throw new ImapException(2002, "Auth fail due to failure of refreshing token");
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
    private void authenticateImap(ImapConnection conn) throws IOException,
            ImapException {
        try {
            conn.executeCommandWithBytes(buildImapCommand(),
                    new byte[]{});
        } catch (AlertException e) {
            if (!TextUtils.isEmpty(e.alertText)
                    && e.alertText.trim().equals(
                    "Too many simultaneous connections. (Failure)")) {
                throw e;
            }
            throw new ImapException(2002,
                    "GMAIL IMAP XOAuth2 Fail. Message: " + e.message);
        }
    }

    // gmail xoauth2
    private String buildImapCommand() {
        return "AUTHENTICATE XOAUTH2 "
                + new String(Base64.encode(
                String.format("user=%s\u0001auth=Bearer %s\u0001\u0001", userName, accessToken)
                        .getBytes(), Base64.NO_WRAP));
    }
}
