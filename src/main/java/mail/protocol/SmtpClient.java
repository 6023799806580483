/*
 * SMTP client that logs in and then sends one message over the connection that MailConnection
 * holds. doLogin reads the greeting, sends EHLO, upgrades with STARTTLS when the server offers it,
 * and then authenticates with OAuth, AUTH PLAIN or AUTH LOGIN. If the SSL attempt fails, it
 * retries once in plain text plus STARTTLS. sendMessage must follow a successful login; it issues
 * MAIL FROM, one RCPT TO per recipient and DATA, then streams the message body. Every reply goes
 * through the two command helpers, which fold multiline replies into one string and turn 4xx or
 * 5xx replies into ProtocolResponseException.
 */
package mail.protocol;

import app.mime.AttachmentFileException;
import app.mime.FileReadException;
import app.mime.MessageOutputUtil;
import app.mime.OutputCancelledException;

import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.output.CountingOutputStream;

import mail.auth.OAuthAuthenticator;

import app.mail.model.MailAddress;
import app.mail.model.MailRelativeType;
import app.mail.model.MessageInfo;
import app.mail.model.OAuthType;

import app.mail.parser.ProgressListener;

import app.imap.ImapException;

import com.syvafen.mail.util.LogTag;

import app.mime.output.MessageDataWriter;

public class SmtpClient extends MailConnection {

    private SmtpClient(String host, int port, String user, String password,
                       boolean useSsl, LogTag logTag) {
        super(host, port, user, password, useSsl, logTag);
    }

    // 使用用户名和密码登录
    public static SmtpClient login(String host, int port, String user,
                                   String password, boolean useSsl,
                                   LogTag logTag) throws IOException,
            ImapException {
        // A null OAuth type sends doLogin down the password branch, so accountId -1 and the null
        // tokens are never used.
        return doLogin(host, port, null, -1, null, null, user, password,
                useSsl, logTag);
    }

    // 使用oauth登录
    public static SmtpClient loginWithOAuth(String host, int port,
                                      OAuthType oauthType, long accountId,
                                      String userName, String accessToken,
                                      String refreshToken, boolean useSsl,
                                      LogTag logTag) throws IOException,
            ImapException {
        // doLogin takes refreshToken before accessToken, and the arguments here follow that order;
        // password is null because the OAuth branch never reads it.
        return doLogin(host, port, oauthType, accountId, refreshToken,
                accessToken, userName, null, useSsl, logTag);
    }

    // 处理登录
    private static SmtpClient doLogin(String host, int port,
                                OAuthType oauthType, long accountId,
                                String refreshToken, String accessToken,
                                String userName, String password,
                                boolean useSsl, LogTag logTag)
            throws IOException, ImapException {
        // userName is stored as the connection's user.
        SmtpClient client = new SmtpClient(host, port, userName, password, useSsl,
                logTag);
        // ProtocolResponseException extends ImapException, so a 4xx or 5xx reply during the
        // handshake lands in the ImapException catch below and gets no plain-text retry. Only
        // IOException triggers the fallback.
        try {
            // 开启链接
            client.open();

            // 服务器链接成功之后，会发送220消息过来
            client.executeSimpleCommand(null, false);

            InetAddress localAddress = client.getLocalAddress();
            String clientId = localAddress != null ? "[" + (localAddress instanceof Inet6Address ? "IPv6:" : "")
                    + localAddress.getHostAddress() + "]"
                    : "localhost";

            // 发送本机标识并读取服务器响应
            String response = client.executeSimpleCommand("EHLO " + clientId, false);

            // 如果未使用SSL，则发送STARTTLS以协商服务器的ssl
            // 服务器回复的消息中，包含了 STARTTLS；
            if (response.contains("STARTTLS") && !useSsl) {
                // The STARTTLS reply has to be read before reopenSecure switches the socket to
                // TLS.
                client.executeSimpleCommand("STARTTLS", false);
                // EHLO is sent again after the upgrade and response is overwritten, so the auth
                // mechanisms chosen below come from the list offered over TLS.
                client.reopenSecure();

                // 再次发送本机标识
                response = client.executeSimpleCommand("EHLO " + clientId, false);
            }

            // For GMAIL the factory returns the SMTP XOAUTH2 authenticator, which sends its
            // command through executeComplexCommand on this client.
            if (oauthType != null) {
                client.log("Use OAuth for login.");
                OAuthAuthenticator.create(ProtocolType.SMTP, accountId,
                        userName, accessToken, refreshToken, oauthType)
                        .authenticate(client);
            } else {
                // 否则Authentication，先尝试Auth_Plain，如果服务器不支持，则尝试AUTH_LOGIN
                boolean isAuthLoginSupported = response.matches(".*AUTH.*LOGIN.*$");
                // PLAIN wins whenever it is listed, even if LOGIN also is; for example, "250 AUTH
                // LOGIN PLAIN" selects PLAIN.
                if (response.matches(".*AUTH.*PLAIN.*$")) {
                    client.saslAuthPlain(userName, password);
                } else if (isAuthLoginSupported) {
                    client.saslAuthLogin(userName, password);
                } else {
                    // 其他的情况，则抛出 imap exception
                    throw new ImapException(2007, "No valid authentication mechanism found.");
                }
            }
        } catch (IOException e) {
            // 使用SSL登录失败时，改为不使用SSL重新登录
            client.close();
            // The fallback runs only after an SSL attempt failed. It reconnects on the same host
            // and port without SSL and insists on STARTTLS, so credentials are never sent before
            // the TLS upgrade.
            if (useSsl) {
                client = new SmtpClient(host, port, userName, password, false, logTag);
                try {
                    // 开启链接
                    client.open();

                    // 服务器链接成功之后，会发送220消息过来
                    client.executeSimpleCommand(null, false);

                    InetAddress localAddress = client.getLocalAddress();
                    String clientId = localAddress != null ? "[" + (localAddress instanceof Inet6Address ? "IPv6:" : "")
                            + localAddress.getHostAddress() + "]"
                            : "localhost";

                    // 发送本机标识并读取服务器响应
                    String response = client.executeSimpleCommand("EHLO " + clientId, false);

                    // 如果未使用SSL，则发送STARTTLS以协商服务器的ssl
                    // 服务器回复的消息中，包含了 STARTTLS；
                    if (!response.contains("STARTTLS")) {
                        // Rethrows the original SSL-attempt failure rather than a new error.
                        // Because it is an IOException inside this try, the catch below still
                        // closes the fallback client.
                        throw e;
                    }
                    client.executeSimpleCommand("STARTTLS", false);
                    client.reopenSecure();

                    // 再次发送本机标识
                    response = client.executeSimpleCommand("EHLO " + clientId, false);

                    if (oauthType != null) {
                        client.log("Use OAuth for login.");
                        OAuthAuthenticator.create(ProtocolType.SMTP, accountId,
                                userName, accessToken, refreshToken, oauthType)
                                .authenticate(client);
                    } else {
                        // 否则Authentication，先尝试Auth_Plain，如果服务器不支持，则尝试AUTH_LOGIN
                        boolean isAuthLoginSupported = response.matches(".*AUTH.*LOGIN.*$");
                        if (response.matches(".*AUTH.*PLAIN.*$")) {
                            client.saslAuthPlain(userName, password);
                        } else if (isAuthLoginSupported) {
                            client.saslAuthLogin(userName, password);
                        } else {
                            // 其他的情况，则抛出 imap exception
                            throw new ImapException(2007, "No valid authentication mechanism found.");
                        }
                    }
                } catch (IOException retryException) {
                    // The fallback client is closed before any failure from it propagates, so
                    // neither socket is left open.
                    client.close();
                    throw retryException;
                } catch (ImapException retryException) {
                    client.close();
                    throw retryException;
                }
            } else {
                // Without SSL there is no second attempt, and the client was already closed above.
                throw e;
            }
        } catch (ImapException e) {
            // Authentication failures, including refused mechanisms with code 2007, close the
            // socket before rethrowing.
            client.close();
            throw e;
        }
        // The returned client is authenticated and ready for sendMessage.
        return client;
    }

    // 发送消息
    public void sendMessage(MailRelativeType type,
                             String subject,
                             List<MailAddress> from,
                             List<MailAddress> to,
                             List<MailAddress> cc,
                             List<MailAddress> bcc,
                             long sentDate,
                             String charset,
                             String contentType,
                             String transferEncoding,
                             boolean hasAttachment,
                             List<MessageInfo> regionMessages,
                             Map<Integer, String> attachments,
                             List<MailAddress> replyTo,
                             List<MailAddress> reqTo,
                             List<MailAddress> dispositionTo,
                             long size,
                             String htmlContent,
                             String plainTextContent,
                             String referId,
                             String heard1,
                             List<String> attachmentPaths,
                             ProgressListener pl,
                             long attachmentCount)
            throws AttachmentFileException, FileReadException, OutputCancelledException, IOException, ProtocolResponseException {
        // 检查参数，如果参数不对，则抛出 illegalArgumentException
        log("sendMessage(...) method invoked.");
        log("Start check params.");
        // Only the first From address becomes the envelope sender, and it must have both a local
        // part and a domain.
        MailAddress fromAddress = null;
        if (from != null && !from.isEmpty()) {
            fromAddress = from.get(0);
        }
        if (fromAddress == null || TextUtils.isEmpty(fromAddress.getLocalPart()) || TextUtils.isEmpty(fromAddress.getDomain())) {
            throw new IllegalArgumentException("No Valid From Address");
        }

        // Collects envelope recipients from To, Cc and Bcc in that order. Null or incomplete
        // entries are skipped without error, and duplicates are kept, so an address in both To and
        // Cc gets two RCPT TO commands.
        List<String> receiverList = new ArrayList<String>();
        if (to != null) {
            for (MailAddress item : to) {
                if (item != null && !TextUtils.isEmpty(item.getLocalPart()) && !TextUtils.isEmpty(item.getDomain())) {
                    receiverList.add(item.getLocalPart() + "@" + item.getDomain());
                }
            }
        }
        if (cc != null) {
            for (MailAddress item : cc) {
                if (item != null && !TextUtils.isEmpty(item.getLocalPart()) && !TextUtils.isEmpty(item.getDomain())) {
                    receiverList.add(item.getLocalPart() + "@" + item.getDomain());
                }
            }
        }
        if (bcc != null) {
            for (MailAddress item : bcc) {
                if (item != null && !TextUtils.isEmpty(item.getLocalPart()) && !TextUtils.isEmpty(item.getDomain())) {
                    receiverList.add(item.getLocalPart() + "@" + item.getDomain());
                }
            }
        }

        // Passes only if at least one recipient survived the filtering above.
        if (receiverList.isEmpty()) {
            throw new IllegalArgumentException("at least one address existed in to cc bcc");
        }

        log("Params are right.");
        // 发邮件的状态流
        SmtpProgressStream ps = null;

        // When a listener is given, writes go through a CountingOutputStream over the socket
        // stream so the progress reporter can see how many bytes have been written; otherwise the
        // body goes straight to the socket stream.
        BufferedOutputStream socketStream = output;
        FilterOutputStream fileWriterStream = null;
        if (pl != null) {
            fileWriterStream = new CountingOutputStream(socketStream);
            ps = new SmtpProgressStream(this, attachmentCount, (CountingOutputStream) fileWriterStream, pl);
        } else {
            fileWriterStream = socketStream;
        }

        // 通知邮件服务器，我们发送邮件的邮箱地址
        executeSimpleCommand("MAIL FROM:<" + fromAddress.getLocalPart() + "@" + fromAddress.getDomain() + ">", false);

        // A 4xx or 5xx reply to any RCPT TO throws ProtocolResponseException and aborts the send
        // before DATA.
        for (String receiver : receiverList) {
            // 逐个发送收件人地址
            executeSimpleCommand("RCPT TO:<" + receiver + ">", false);
        }

        // 通知邮件服务器将发送消息
        executeSimpleCommand("DATA", false);


        // Bcc is used only for the RCPT TO commands and is not handed to the message writer. ps
        // stays null when no listener was given. After the body, the "\r\n." command ends DATA,
        // and its reply is the server's verdict on the whole message.
        MessageOutputUtil.writeTo(type, subject, from, to, cc, sentDate, charset, contentType, transferEncoding, hasAttachment, regionMessages, attachments, replyTo, reqTo, dispositionTo, size, htmlContent, plainTextContent, referId, heard1, attachmentPaths, new MessageDataWriter(fileWriterStream), ps, logger);

        // 通知邮件服务器，报文发送完毕，发送 \r\n.
        executeSimpleCommand("\r\n.", false);
    }


    /**
     * A null command writes nothing and only reads a reply, which is how doLogin picks up the 220
     * greeting. isSensitive keeps the command text out of the log.
     */
    private String executeSimpleCommand(String command, boolean isSensitive)
            throws IOException, ProtocolResponseException {
        // 发送命令到服务器，并且读取响应相应
        log("executeSimpleCommand(String command) method invoked.");
        if (isSensitive) {
            log("A privacy sensitive command is sending...");
        } else {
            log("Sending command [ " + command + " ].");
        }

        if (command != null) {
            writeLine(command);
        }

        if (isSensitive) {
            log("A privacy sensitive command sent successfully.");
        } else {
            log("Send command [ " + command + " ] successfully.");
        }

        log("Reading response...");
        String result = readLine();
        log("[ " + result + "] ");

        // A fourth character of '-' marks a continuation line. Each following line is appended
        // without its three-digit code. For example, "250-mail.example", "250-STARTTLS" and "250
        // AUTH PLAIN" become "250-mail.example-STARTTLS AUTH PLAIN", which the STARTTLS and AUTH
        // checks in doLogin then scan.
        String resultTemp = result;

        // Even if the response is a multiline reply, we will treat it as a single reply
        // for purposes of error checking
        while (resultTemp.length() >= 4 && resultTemp.charAt(3) == '-') {
            log("Reading response...");
            resultTemp = readLine();
            log("[ " + resultTemp + "] ");

            result += resultTemp.substring(3);
        }

        // Only the first digit of the first line is checked: 4 or 5 throws, while 2xx and 3xx
        // replies and an empty line are returned to the caller.
        if (result.length() > 0) {
            char c = result.charAt(0);
            if (c == '4' || c == '5') {
                throw new ProtocolResponseException(result);
            }
        }

        return result;
    }


    public void executeComplexCommand(String command, byte[] bytes)
            throws IOException, ProtocolResponseException {
        // 发送需要后续内容的命令到服务器，并且读取响应
        log("executeComplexCommand(String command, byte[] continualContent) method invoked.");
        // Both arguments are required; an empty byte array is allowed and then only a flush
        // happens on a 3xx reply.
        if (TextUtils.isEmpty(command) || bytes == null) {
            throw new IllegalArgumentException("params cannot be empty");
        }

        log("Command is sending...");
        // 写命令到服务器
        writeLine(command);

        log("Command sent sucessfully.");

        log("Reading response...");
        String result = readLine();
        log("[ " + result + " ]");

        String resultTemp = result;
        while (resultTemp.length() >= 4 && resultTemp.charAt(3) == '-') {
            log("Reading response...");
            resultTemp = readLine();
            log("[ " + resultTemp + " ]");


            result += resultTemp.substring(3);
        }

        if (result.length() > 0) {
            char c = result.charAt(0);
            // A 3xx reply means the server wants more input. The bytes are written raw, without a
            // line terminator, and the second reply replaces the first.
            if (c == '3') {
                log("ContinualContent [ " + bytes + " ] is sending...");
                // 服务器准备接收后续内容
                output.write(bytes);
                output.flush();

                log("ContinualContent [ " + bytes + " ] sent successfully");

                // 服务器继续发送响应消息过来
                log("Reading response...");
                result = readLine();
                log("[ " + result + " ]");

                resultTemp = result;
                while (resultTemp.length() >= 4 && resultTemp.charAt(3) == '-') {
                    log("Reading response...");
                    resultTemp = readLine();
                    log("[ " + resultTemp + " ]");

                    result += resultTemp.substring(3);
                }
            }
        }


        // Checks whichever reply came last, so a 4xx or 5xx after the continuation throws just
        // like one on the first reply.
        if (result.length() > 0) {
            char c = result.charAt(0);
            if (c == '4' || c == '5') {
                throw new ProtocolResponseException(result);
            }
        }
    }

    /**
     * Each of the three steps is sent with executeSimpleCommand, which throws only on 4xx or 5xx,
     * so the intermediate 3xx prompts pass through. Only the password step is marked sensitive.
     */
    private void saslAuthLogin(String username, String password)
            throws IOException, ImapException {
        log("saslAuthLogin(String username, String password) method invoked.");

        try {
            executeSimpleCommand("AUTH LOGIN", false);
            // Encodes with the platform default charset; for example, "user" becomes "dXNlcg==".
            executeSimpleCommand(Base64.encodeToString(username.getBytes(), Base64.NO_WRAP), false);
            executeSimpleCommand(Base64.encodeToString(password.getBytes(), Base64.NO_WRAP), true);

        } catch (ProtocolResponseException ex) {
            // Rewrapped with code 2007, the same code the Gmail SMTP authenticator uses for its
            // auth failures.
            throw new ImapException(2007, ex.message);
        }
    }

    private void saslAuthPlain(String username, String password)
            throws IOException, ImapException {
        log("saslAuthPlain(String username, String password) method invoked.");

        // Builds the PLAIN message with an empty authorization identity, as NUL, user, NUL,
        // password.
        byte[] encoded = Base64.encode(("\0" + username + "\0"
                + password).getBytes(), Base64.NO_WRAP);

        try {
            // Marked sensitive because the encoded argument contains the password.
            executeSimpleCommand("AUTH PLAIN " + new String(encoded), true);
        } catch (ProtocolResponseException ex) {
            throw new ImapException(2007, ex.message);
        }
    }
}
