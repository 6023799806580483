/*
 * Captures every part of an outgoing message when it is constructed, and writes the full message
 * when the protocol layer calls writeTo through the CommandDataCallback interface. Output is
 * logged under the IMAP append tag. The constructor only stores references, so a list or map the
 * caller changes before writeTo runs is written in its changed form. writeTo hands all formatting
 * to MessageOutputUtil.writeTo, then adds a CR LF and flushes.
 */
package app.mail.parser;

import app.mail.model.MailAddress;
import app.mail.model.MailRelativeType;
import app.mail.model.MessageInfo;
import app.mime.AttachmentFileException;
import app.mime.FileReadException;
import app.mime.MessageOutputUtil;
import app.mime.OutputCancelledException;
import app.mime.output.MessageDataWriter;
import com.syvafen.mail.util.LogTag;
import mail.protocol.CommandDataCallback;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

final class MessageAppender implements CommandDataCallback {
    final MailRelativeType relativeType;

    final String subject;
    final List<MailAddress> recipients;
    final List<MailAddress> toList;
    final List<MailAddress> ccList;

    final long size;
    final String from;
    final String replyTo;
    final String messageId;
    final boolean flag;

    final List headers;

    final Map filePaths;
    final List attachments;
    final List inlines;// 内联图片 inline image
    final List extras;// 内嵌邮件
    final List parts;// embeded icons

    final long date;
    final String text;
    final String html;
    final String charset;
    final String encoding;

    /**
     * Parameters are stored by position and none is checked. fromList goes into recipients,
     * embededWebDomain into encoding and headerLines into headers, and the rest keep their own
     * names.
     */
    MessageAppender(MailRelativeType relativeType, String subject,
                    List<MailAddress> fromList,
                    List<MailAddress> toList,
                    List<MailAddress> ccList,
                    long size, String from, String replyTo, String messageId, boolean flag, List<MessageInfo> attachments,
                    Map<Integer, String> filePathMap,
                    List<MailAddress> inlineImages,// 内联图片 inline image
                    List<MailAddress> embededMessages,// 内嵌邮件
                    List<MailAddress> embededIcons, long utcDate, String textBody, String htmlBody, String charset,
                    String embededWebDomain, List<String> headerLines) {
        this.relativeType = relativeType;

        this.subject = subject;
        this.recipients = fromList;
        this.toList = toList;
        this.ccList = ccList;

        this.size = size;
        this.from = from;
        this.replyTo = replyTo;
        this.messageId = messageId;
        this.flag = flag;

        this.headers = headerLines;

        this.filePaths = filePathMap;
        this.attachments = attachments;
        this.inlines = inlineImages;
        this.extras = embededMessages;
        this.parts = embededIcons;

        this.date = utcDate;
        this.text = textBody;
        this.html = htmlBody;
        this.charset = charset;
        this.encoding = embededWebDomain;
    }

    @Override
    public void writeTo(OutputStream os) throws AttachmentFileException,
            FileReadException, OutputCancelledException, IOException {
        // A new MessageDataWriter wraps os on each call and is never kept in a field.
        final MessageDataWriter writer = new MessageDataWriter(os);
        // The argument order must match MessageOutputUtil.writeTo exactly. The writer is passed
        // next to a null argument, and the log tag sits last.
        MessageOutputUtil.writeTo(relativeType, subject,

                recipients, toList, ccList,

                size, from, replyTo, messageId, flag,

                attachments, filePaths, inlines, extras, parts,

                date, text, html, charset, encoding,

                headers, writer, null,
                LogTag.IMAP_APPEND

        );

        // CR and LF go out as two single bytes after the message, and flush is called on the
        // writer before writeTo returns.
        writer.write('\r');
        writer.write('\n');
        writer.flush();
    }
}
