/*
 * Sends mail and checks send settings over SMTP, using connections from ConnectionFactory.
 * validateAccountSendSetting only opens and then closes a connection, so a normal return means the
 * create call did not throw. sendMessage validates in a fixed order before any network work:
 * sender, recipients, attachment files and their total size, and then the measured message length,
 * with both sizes checked against a per-server limit. Only after that does it open a connection
 * through getConnection and pass everything to SmtpClient.sendMessage. Every connection is closed
 * in a finally block, and IOException and ImapException are logged with their stack trace and
 * rethrown unchanged.
 */
package app.mail.parser;

import android.text.TextUtils;

import app.imap.ImapException;
import app.mail.model.Account;
import app.mail.model.MailAddress;
import app.mail.model.MailRelativeType;
import app.mail.model.MessageInfo;
import app.mail.model.MutableAccount;
import app.mime.AttachmentFileException;
import app.mime.CodecUtils;
import app.mime.MailSizeLimits;
import app.mime.MessageOutputUtil;
import com.syvafen.mail.util.AppLogger;
import com.syvafen.mail.util.LogTag;
import mail.protocol.ConnectionFactory;
import mail.protocol.ProtocolType;
import mail.protocol.SmtpClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SMTP
 */
public final class SmtpMailServerAccess {

    /**
     * SMTP验证发送设置
     *
     * @param sendSetting sendSetting
     * @return 0
     * @throws ImapException ImapException
     */
    public static int validateAccountSendSetting(MutableAccount sendSetting)
            throws IOException, ImapException {
        AppLogger
                .logTagged(LogTag.LOGIN_VALIDATE,
                        "SmtpMailServerAccess.validateAccountSendSetting(AccountSetting accountSetting) method invoked.");

        // Declared outside the try so that finally can close whatever create returned. It stays
        // null if create throws.
        SmtpClient smtpConnection = null;
        try {
            // A non-null OAuth type selects the token-based create overload; otherwise login name
            // and password are used. Here -1L fills the slot where getConnection passes the
            // account id.
            if (sendSetting.sendOAuthType != null) {
                smtpConnection = (SmtpClient) ConnectionFactory.instance
                        .create(ProtocolType.SMTP,
                                sendSetting.sendServerAddr,
                                sendSetting.sendServerPort,
                                sendSetting.sendOAuthType,
                                -1L,
                                sendSetting.sendServerLoginName,
                                sendSetting.sendOAuthAccessToken,
                                sendSetting.sendOAuthRefreshToken,
                                sendSetting.sendSecure,
                                LogTag.LOGIN_VALIDATE);
            } else {
                smtpConnection = (SmtpClient) ConnectionFactory.instance
                        .create(ProtocolType.SMTP,
                                sendSetting.sendServerAddr,
                                sendSetting.sendServerPort,
                                sendSetting.sendServerLoginName,
                                sendSetting.sendPassword,
                                sendSetting.sendSecure,
                                LogTag.LOGIN_VALIDATE);
            }
        } catch (IOException e) {
            AppLogger.logTagged(LogTag.LOGIN_VALIDATE,
                    CodecUtils.stackTraceToString(e));
            // Logged and then rethrown unchanged. Only create runs inside the try, so if it threw,
            // no connection was assigned and finally has nothing to close.
            throw e;
        } catch (ImapException ee) {
            AppLogger.logTagged(LogTag.LOGIN_VALIDATE,
                    CodecUtils.stackTraceToString(ee));
            throw ee;
        } finally {
            if (smtpConnection != null) {
                smtpConnection.close();
            }
        }

        // The value is always 0, so a caller learns of failure only through the exceptions above.
        return 0;
    }

    /**
     * 发送邮件
     *
     * @param accountV2        accountV2
     * @param relativeType     MailRelativeType
     * @param subject          subject
     * @param fromList         fromList
     * @param toList           toList
     * @param ccList           ccList
     * @param bccList          bccList
     * @param size             size
     * @param from             from
     * @param replyTo          replyTo
     * @param messageId        messageId
     * @param messageIdMaybe   messageIdMaybe
     * @param attachments      attachments(MessageInfo)
     * @param filePathMap      filePathMap
     * @param inlineImages     inlineImages
     * @param embededMessages  embededMessages
     * @param embededIcons     embededIcons
     * @param utcDate          utcDate
     * @param textBody         textBody
     * @param htmlBody         htmlBody
     * @param charset          charset
     * @param embededWebDomain embededWebDomain
     * @param extraHeaderLines headerLines
     * @param progressListener progressListener
     * @throws ImapException ImapException
     */
    public static void sendMessage(Account accountV2,
                                   MailRelativeType relativeType,
                                   String subject,

                                   List<MailAddress> fromList,
                                   List<MailAddress> toList,
                                   List<MailAddress> ccList,
                                   List<MailAddress> bccList,

                                   long size,
                                   String from,
                                   String replyTo,
                                   String messageId,
                                   boolean messageIdMaybe,

                                   List<MessageInfo> attachments,
                                   Map<Integer, String> filePathMap,
                                   List<MailAddress> inlineImages,// 内联图片 inline image
                                   List<MailAddress> embededMessages,// 内嵌邮件
                                   List<MailAddress> embededIcons,// embeded icons

                                   long utcDate,
                                   String textBody,
                                   String htmlBody,
                                   String charset,
                                   String embededWebDomain,

                                   List<String> extraHeaderLines,
                                   ProgressListener progressListener)
            throws IOException, ImapException {
        AppLogger.logTagged(LogTag.SMTP_SEND,
                "SmtpMailServerAccess.sendMessage(...) method invoked.");

        AppLogger.logTagged(LogTag.SMTP_SEND, "Start check params.");

        // 检查发件人地址
        MailAddress fromFirst = null;
        // Only the first entry of fromList is checked. A null or empty list, or a first address
        // missing its local part or domain, fails with IllegalArgumentException before anything
        // else runs.
        if (fromList != null) {
            if (!fromList.isEmpty()) {
                fromFirst = fromList.get(0);
            }
        }
        if (fromFirst == null
                || TextUtils.isEmpty(fromFirst.getLocalPart())
                || TextUtils.isEmpty(fromFirst.getDomain())) {
            throw new IllegalArgumentException(
                    "No Valid From Address");
        }

        // 检查地址至少一个
        List<String> mailAddresses = new ArrayList<>();
        // Builds local@domain strings from to, cc and bcc in that order. Null entries and entries
        // with an empty local part or domain are skipped, and any of the three lists may be null.
        // Example: to holding only null, cc holding one complete address and bcc null give a
        // single entry.
        if (toList != null) {
            for (MailAddress address : toList) {
                if (address != null
                        && !(TextUtils.isEmpty(address.getLocalPart()))
                        && !(TextUtils.isEmpty(address.getDomain()))) {
                    mailAddresses.add(address.getLocalPart() + "@" + address.getDomain());
                }
            }
        }
        if (ccList != null) {
            for (MailAddress address : ccList) {
                if (address != null
                        && !(TextUtils.isEmpty(address.getLocalPart()))
                        && !(TextUtils.isEmpty(address.getDomain()))) {
                    mailAddresses.add(address.getLocalPart() + "@" + address.getDomain());
                }
            }
        }
        if (bccList != null) {
            for (MailAddress address : bccList) {
                if (address != null
                        && !(TextUtils.isEmpty(address.getLocalPart()))
                        && !(TextUtils.isEmpty(address.getDomain()))) {
                    mailAddresses.add(address.getLocalPart() + "@" + address.getDomain());
                }
            }
        }
        // Fails only when none of the three lists yields a usable address, so one valid bcc
        // address alone is enough.
        if (mailAddresses.isEmpty()) {
            throw new IllegalArgumentException(
                    "at least one address existed in to cc bcc");
        }

        AppLogger.logTagged(LogTag.SMTP_SEND, "Params are all OK.");

        // 附件验证
        long maxSize = MailSizeLimits.getSmtpSizeLimit(accountV2.getSendServerAddr());
        // The attachment check is skipped when either attachments or filePathMap is null. The
        // full-length check below runs either way.
        if (attachments != null && filePathMap != null) {
            long sizeOfAttachements = 0;
            for (MessageInfo attachment : attachments) {
                // Paths are looked up by each attachment's id within the mail. A null or empty
                // path raises IllegalArgumentException, and a path to a missing or unreadable file
                // raises AttachmentFileException, so one bad attachment stops the whole send.
                String attachmentPath = filePathMap.get(attachment.getIdInMail());

                if (!TextUtils.isEmpty(attachmentPath)) {
                    File objFile = new File(attachmentPath);
                    if (!objFile.exists() || !objFile.canRead()) {
                        throw new AttachmentFileException(
                                "File "
                                        + attachment.getFileName()
                                        + " is not existed or file read permission denied");
                    }
                    // Sums raw file lengths on disk. Example: files of 6 and 5 units against a
                    // limit of 10 give 11, which fails below.
                    sizeOfAttachements += objFile.length();
                } else {
                    throw new IllegalArgumentException(
                            "Cannot find path of attachment "
                                    + attachment.getFileName()
                                    + " from filePathMap");
                }
            }
            // The comparison is strict, so a total equal to maxSize passes. The error code is the
            // same one the full-length check uses.
            if (sizeOfAttachements > maxSize) {
                AppLogger.logTagged(LogTag.SMTP_SEND,
                        "maxSize is " + maxSize + ", size of attachments is "
                                + sizeOfAttachements
                                + ". It's over size.");
                throw new ImapException(2022,
                        "The message is over size. Max output message size of  "
                                + accountV2.getSendServerAddr() + " is "
                                + maxSize
                                + ", size of this message is " + sizeOfAttachements);
            }
        }

        // bccList is not passed here, unlike SmtpClient.sendMessage; the result is also handed to
        // that call as its last argument.
        long minLength = MessageOutputUtil.measureMessageLength(
                relativeType,
                subject,
                fromList,
                toList,
                ccList,
                size,
                from,
                replyTo,
                messageId,
                messageIdMaybe,
                attachments,
                filePathMap,
                inlineImages,
                embededMessages,
                embededIcons,
                utcDate,
                textBody,
                htmlBody,
                charset,
                embededWebDomain,
                extraHeaderLines,
                LogTag.SMTP_SEND
        );

        // This is the same strict comparison, now on the measured length. It also runs when the
        // attachment check was skipped.
        if (minLength > maxSize) {
            AppLogger.logTagged(LogTag.SMTP_SEND,
                    "maxSize is " + maxSize + ", size of this message is "
                            + minLength
                            + ". It's over size.");
            throw new ImapException(2022,
                    "The message is over size. Max output message size of  "
                            + accountV2.getSendServerAddr() + " is "
                            + maxSize
                            + ", size of this message is " + minLength);
        }

        // The connection is opened only after every check has passed, so input rejected above
        // never reaches the network.
        SmtpClient smtpConnection = null;
        try {
            AppLogger.logTagged(LogTag.SMTP_SEND,
                    "Try to get smtpConnection...");
            smtpConnection = getConnection(accountV2, LogTag.SMTP_SEND);
            AppLogger.logTagged(LogTag.SMTP_SEND, "SmtpConnection Got.");

            // Unlike the measuring call, this one also gets bccList and the progress listener,
            // with minLength as the last argument.
            smtpConnection.sendMessage(
                    relativeType,
                    subject,
                    fromList,
                    toList,
                    ccList,
                    bccList,

                    size,
                    from,
                    replyTo,
                    messageId,
                    messageIdMaybe,

                    attachments,
                    filePathMap,
                    inlineImages,
                    embededMessages,// 内嵌邮件
                    embededIcons,// embeded icons

                    utcDate,
                    textBody,
                    htmlBody,
                    charset,
                    embededWebDomain,

                    extraHeaderLines,
                    progressListener,
                    minLength
            );
        } catch (IOException e) {
            AppLogger.logTagged(LogTag.SMTP_SEND,
                    CodecUtils.stackTraceToString(e));
            // Logged and rethrown unchanged. finally closes the connection whether the send
            // succeeded or failed.
            throw e;
        } catch (ImapException e) {
            AppLogger.logTagged(LogTag.SMTP_SEND,
                    CodecUtils.stackTraceToString(e));
            throw e;
        } finally {
            if (smtpConnection != null) {
                smtpConnection.close();
            }
        }
    }


    /**
     * 获取连接
     *
     * @param accountV2 accountV2
     * @param logTag    logTag
     * @return SmtpClient
     * @throws ImapException ImapException
     * @throws IOException   IOException
     */
    private static SmtpClient getConnection(Account accountV2,
                                            LogTag logTag)
            throws IOException, ImapException {
        SmtpClient smtpConnection;
        // Same choice as in validateAccountSendSetting: a non-null OAuth type uses the token
        // overload, here with the real account id; otherwise login name and password are used.
        if (accountV2.getSendOAuthType() != null) {
            smtpConnection = (SmtpClient) ConnectionFactory.instance
                    .create(ProtocolType.SMTP,
                            accountV2.getSendServerAddr(),
                            accountV2.getSendServerPort(),
                            accountV2.getSendOAuthType(),
                            accountV2.getAccountId(),
                            accountV2.getSendServerLoginName(),
                            accountV2.getSendOAuthAccessToken(),
                            accountV2.getSendOAuthRefreshToken(),
                            accountV2.isSendSecure(),
                            logTag);
        } else {
            smtpConnection = (SmtpClient) ConnectionFactory.instance
                    .create(ProtocolType.SMTP,
                            accountV2.getSendServerAddr(),
                            accountV2.getSendServerPort(),
                            accountV2.getSendServerLoginName(),
                            accountV2.getSendPassword(),
                            accountV2.isSendSecure(),
                            logTag);
        }
        // The caller owns the returned connection and must close it, as sendMessage does in its
        // finally block.
        return smtpConnection;
    }
}
