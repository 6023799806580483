/*
 * Validates connection arguments and hands off to the IMAP or SMTP login routine for the requested
 * protocol, using either a password or OAuth tokens. Each public create method rejects bad input
 * with IllegalArgumentException before any network work, then calls the matching private
 * newConnection overload, which picks the client by protocol type. Callers reach the factory
 * through the shared instance field, since the constructor is private.
 */
package mail.protocol;

import android.text.TextUtils;

import app.imap.ImapException;
import app.mail.model.OAuthType;

import com.syvafen.mail.util.LogTag;
import com.syvafen.mail.util.ValidatorUtils;

import java.io.IOException;

/**
 * A factory for connections to email servers.
 * Call one of the create() methods to get a new email server connection.
 */
public final class ConnectionFactory {

    /**
     * The factory holds no per-call state, so this one instance can serve every caller.
     */
    public static final ConnectionFactory instance = new ConnectionFactory();

    private ConnectionFactory(){}

    public MailConnection create(ProtocolType protocolType, String host, int port, String userName, String passwd, boolean ssl, LogTag tag) throws IOException, ImapException{
        // TextUtils.isEmpty treats null and "" alike, so a null or empty user name or password
        // fails here, as does a null protocol or host or a port that ValidatorUtils rejects; all
        // of this happens before any socket is opened.
        boolean invalidResult = protocolType == null || host == null || !ValidatorUtils.isValidPort(port) || TextUtils.isEmpty(userName)|| TextUtils.isEmpty(passwd);
        if (invalidResult) {
            throw new IllegalArgumentException("\"type\" or \"host\" cannot be null, value of port should between 0 and 65535, " +
                    "passwd and userName cannot be empty");
        }
        return newConnection(protocolType, host, port, userName, passwd, ssl, tag);
    }

    public MailConnection create(ProtocolType protocolType, String host, int port, OAuthType oAuthType, long accountId, String userName, String accessToken, String refreshToken, boolean ssl, LogTag tag) throws IOException, ImapException{
        // The OAuth variant also requires both tokens and the OAuth type; the account id is passed
        // through unchecked.
        boolean invalidResult = protocolType == null || host == null || !ValidatorUtils.isValidPort(port) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(refreshToken) || TextUtils.isEmpty(accessToken) || oAuthType == null;
        if (invalidResult) {
            throw new IllegalArgumentException("\"type\" or \"host\" cannot be null, value of port should between 0 and 65535, " +
                    "\"domain\", \"refreshToken\", \"accessToken\" and \"userName\" cannot be empty");
        }
        return newConnection(protocolType, host, port, oAuthType, accountId, userName, accessToken, refreshToken, ssl, tag);
    }

    private MailConnection newConnection(ProtocolType protocolType, String host, int port, String userName, String passwd, boolean ssl, LogTag tag) throws IOException, ImapException{
        MailConnection connection = null;
        if(ProtocolType.IMAP.equals(protocolType)){
            connection = ImapConnection.connect(host, port, userName, passwd, ssl, tag);
        }else if(ProtocolType.SMTP.equals(protocolType)){
            connection = SmtpClient.login(host, port, userName, passwd, ssl, tag);
        }else if(ProtocolType.POP3.equals(protocolType)) {
            // POP3 is accepted but no connection is created for it
        }else{
            // With the three current ProtocolType values and the null check in create, this branch
            // is not reached; a new enum constant without its own branch would end up here.
            throw new RuntimeException(protocolType + " is not a supported connection type");
        }
        return connection;
    }

    private MailConnection newConnection(ProtocolType protocolType, String host, int port, OAuthType oAuthType, long accountId, String userName, String accessToken,
                                    String refreshToken, boolean ssl, LogTag tag) throws IOException, ImapException{
        MailConnection connection = null;
        if(ProtocolType.IMAP.equals(protocolType)){
            // ImapConnection.connectWithOAuth takes the refresh token before the access token, so
            // the order here differs from the SmtpClient call below on purpose.
            connection = ImapConnection.connectWithOAuth(host, port, oAuthType, accountId, userName, refreshToken, accessToken, ssl, tag);
        }else if(ProtocolType.SMTP.equals(protocolType)){
            connection = SmtpClient.loginWithOAuth(host, port, oAuthType, accountId, userName, accessToken, refreshToken, ssl, tag);
        }else if(ProtocolType.POP3.equals(protocolType)) {
            // POP3 is accepted but no connection is created for it
        }else{
            throw new RuntimeException(protocolType + " is not a supported connection type");
        }
        return connection;
    }

}
