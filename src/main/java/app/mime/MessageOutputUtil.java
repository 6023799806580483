/*
 * Serializes an outgoing message as MIME and measures its size. writeTo checks every attachment
 * file first, builds the HTML and plain bodies, and writes the top-level headers. It then picks
 * one of three multipart layouts, depending on whether there are normal and/or embedded
 * attachments, and base64-encodes each text part and file. Header and boundary text goes through a
 * buffered Writer, while encoded body bytes go straight to the underlying stream, so the writer is
 * flushed before each direct write to keep the bytes in order. measureMessageLength runs the same
 * writeTo into a byte counter to get the length.
 */
package app.mime;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64OutputStream;

import app.mail.model.MailAddress;
import app.mail.model.MailRelativeType;
import app.mail.model.MessageInfo;


import com.syvafen.mail.helper.QuoteStripper;
import com.syvafen.mail.util.AppLogger;
import com.syvafen.mail.util.LogTag;
import com.syvafen.mail.util.MailBodyBuilder;

import org.apache.commons.io.output.CountingOutputStream;
import org.apache.commons.io.output.NullOutputStream;
import app.mime.output.MessageDataWriter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Writes outgoing messages in MIME format and measures their length.
 */
public class MessageOutputUtil {


    /**
     * Formats the Date header as day name, day, month, year, time and numeric zone offset;
     * Locale.US keeps the day and month names in English whatever the device locale.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

    /**
     * Writes the message to given output stream. Callbacks on ProgressReporter will be made only if
     * it is not null.
     *
     * @throws AttachmentFileException
     * @throws IOException
     */
    public static void writeTo(MailRelativeType type, String messageId, List<MailAddress> sender,
                               List<MailAddress> recipients, List<MailAddress> cc, long sendDate, String title, String htmlText,
                               String plainText, boolean isHTML, List<MessageInfo> attachments, Map<Integer, String> filePathMap,
                               // The above parameters are for the current draft
                               List<MailAddress> srcSender, List<MailAddress> srcRecipients, List<MailAddress> srcCc,
                               long originalSendDate, String srcTitle, String srcTextForReply, String originalMessageId, String srcHxyl,
                               List<String> attachmentNameList,
                               // The above parameters are for the original letter
                               MessageDataWriter output, ProgressReporter progressReporter, LogTag logTag) throws AttachmentFileException,
            FileReadException, OutputCancelledException, IOException {
        // The order matters: every attachment check runs before any byte is written, so a missing
        // path or unreadable file fails before output starts; headers come next, then the body
        // layout. When progressReporter is null, no cancellation checks or progress callbacks
        // happen.
        AppLogger.logTagged(logTag, "MessageOutputUtil.writeTo(...) method invoked.");
        // Use a buffered writer to encode the header and multipart boundaries
        BufferedOutputStream directOutput = new BufferedOutputStream(output, 1024);
        // Header and boundary text is encoded with the writer's default charset and buffered.
        // Flushing the writer also flushes directOutput into output, and that must happen before
        // body bytes are written to output directly.
        Writer writer = new OutputStreamWriter(directOutput);

        // Attachments are split by isEmbedded(): embedded ones go inside a multipart/related part
        // next to the text, and normal ones become parts of an outer multipart/mixed. Null entries
        // are skipped and never reach either list.
        List<MessageInfo> embeddedAttachments = new ArrayList<>();
        List<MessageInfo> normalAttachments = new ArrayList<>();

        AppLogger.logTagged(logTag, "Start check attachments.");
        if (attachments != null && !attachments.isEmpty()) {
            // A non-empty attachment list needs a path map, because each attachment's file is
            // looked up by getIdInMail().
            if (filePathMap == null || filePathMap.isEmpty()) {
                throw new IllegalArgumentException("with attachments, but fileMapPath is empty");
            }
            for (MessageInfo info : attachments) {
                if (info != null) {
                    if (info.isEmbedded()) {
                        embeddedAttachments.add(info);
                    } else {
                        normalAttachments.add(info);
                    }
                    String path = filePathMap.get(info.getIdInMail());
                    if (TextUtils.isEmpty(path)) {
                        throw new IllegalArgumentException("Cannot find path of attachment " + info.getFileName() + " from filePathMap");
                    }

                    // Existence and read permission are checked up front; writeAttachments checks
                    // again because the file can change between this check and the write.
                    File file = new File(path);
                    if (!file.exists() || !file.canRead()) {
                        throw new AttachmentFileException("File " + info.getFileName() + " is not existed or file read permission denied");
                    }
                }
            }
        }
        AppLogger.logTagged(logTag, "Attachments are right.");

        boolean hasAttachments = !normalAttachments.isEmpty();
        boolean hasEmbedded = !embeddedAttachments.isEmpty();
        // Both bodies are built from the draft text plus the original message's fields; the plain
        // body receives srcHxyl after QuoteStripper.normalizeText.
        String htmlBody = MailBodyBuilder.buildHtmlBody(htmlText, plainText, isHTML, type, srcSender, srcRecipients, srcCc,
                originalSendDate, srcTitle, srcTextForReply, srcHxyl, attachmentNameList);

        String plainBody = MailBodyBuilder.buildPlainTextBody(htmlText, plainText, isHTML, type, srcSender, srcRecipients, srcCc,
                originalSendDate, srcTitle, QuoteStripper.normalizeText(srcHxyl));
        // A missing body becomes an empty string, so both text parts are always written, with
        // empty base64 content if need be.
        if (plainBody == null) {
            plainBody = "";
        }
        if (htmlBody == null) {
            htmlBody = "";
        }

        AppLogger.logTagged(logTag, "Start write header.");
        // writeHeader and its variants skip a header whose value is null or empty, so, for
        // example, Cc is left out when there are no cc addresses.
        writeHeader(writer, "Date", dateFormat.format(new Date(MailBodyBuilder.roundDownToSecond(sendDate))));
        // The Subject is MIME-encoded and folded with the 9-character prefix "Subject: " counted,
        // so lines stay within the folder's 76-character limit wherever there are spaces to break
        // at.
        writeFoldedHeader(writer, "Subject", title);
        writeHeader(writer, "Message-ID", messageId);
        writeHeader(writer, "Lm-Send-Identifier", messageId);
        writeAddressHeader(writer, "From", formatAddressList(sender));
        writeAddressHeader(writer, "To", formatAddressList(recipients));
        writeAddressHeader(writer, "Cc", formatAddressList(cc));

        // In-Reply-To is written only for replies, and only if originalMessageId is non-empty.
        if (MailRelativeType.REPLY_MAIL.equals(type)) {
            writeHeader(writer, "In-Reply-To", originalMessageId);
        }
        // References starts with the id built from messageId and sendDate. For a reply or forward
        // with a known original id, that id follows on a continuation line (CRLF plus a space),
        // which keeps it part of the same header.
        StringBuilder reference = new StringBuilder();
        reference.append(MessageHeaderUtils.buildMessageId(messageId, sendDate));
        if ((MailRelativeType.REPLY_MAIL.equals(type) || MailRelativeType.FORWARD_MAIL.equals(type))
                && !TextUtils.isEmpty(originalMessageId)) {
            reference.append("\r\n ").append(originalMessageId);
        }
        writeHeader(writer, "References", reference.toString());
        writeHeader(writer, "MIME-Version", "1.0");

        // The counter gives each boundary a distinct suffix, such as _1 for the outer part and _2
        // and _3 for nested ones, so nested parts never share a delimiter. Every boundary is 32
        // hex characters plus its suffix, so a measured length matches a later write of the same
        // inputs and files even though the UUIDs differ.
        AtomicInteger boundaryIndex = new AtomicInteger(0);
        String boundary = generateBoundary(boundaryIndex);
        AppLogger.logTagged(logTag, "Header done.");
        AppLogger.logTagged(logTag, "Start write body.");
        // Layout with normal attachments: a multipart/mixed whose first part is the text. That
        // text part is a multipart/related around multipart/alternative and the embedded files
        // when there are embedded ones, otherwise a bare multipart/alternative. One part per
        // normal attachment follows.
        if (hasAttachments) {
            writeHeader(writer, "Content-Type", String.format("multipart/mixed; boundary=\"%s\"", boundary));
            // The blank line ends the top-level header block, and the flush pushes it to output
            // before a cancellation check can stop the write.
            writer.write("\r\n");
            writer.flush();
            checkCancelled(progressReporter);
            reportProgress(progressReporter);
            if (hasEmbedded) {
                // Opens the first mixed part, whose body is the related part declared by the next
                // header.
                writeBoundary(writer, boundary, false);
                String boundary1 = generateBoundary(boundaryIndex);
                writeHeader(writer, "Content-Type",
                        String.format("multipart/related;\n type=\"multipart/alternative\";\n boundary=\"%s\"", boundary1));
                writer.write("\r\n");
                writer.flush();
                // Start of nested alternative type alternative
                writeBoundary(writer, boundary1, false);
                String boundary2 = generateBoundary(boundaryIndex);
                writeHeader(writer, "Content-Type", String.format("multipart/alternative; boundary=\"%s\"", boundary2));
                writer.write("\r\n");
                writer.flush();
                // Inside multipart/alternative the plain part comes before the HTML part, so
                // readers that prefer the last part they support show the HTML.
                writePlainText(output, writer, plainBody, boundary2, logTag);
                writer.write("\r\n");
                writer.flush();
                checkCancelled(progressReporter);
                reportProgress(progressReporter);
                writeHtmlText(output, writer, htmlBody, boundary2, logTag);
                writer.write("\r\n");
                writer.flush();
                checkCancelled(progressReporter);
                reportProgress(progressReporter);
                // End of alternative type alternative
                writeBoundary(writer, boundary2, true);
                writer.write("\r\n");
                writer.flush();

                // Embedded files are written with isNormalAttachment false, so they get no
                // Content-Disposition, and they are delimited by the related boundary.
                writeAttachments(output, writer, embeddedAttachments, filePathMap, false, boundary1,
                        progressReporter, logTag);
                // End of nested multipart related type alternative
                writeBoundary(writer, boundary1, true);
                writer.write("\r\n");
                writer.flush();
            } else {
                writeBoundary(writer, boundary, false);
                String boundary1 = generateBoundary(boundaryIndex);
                writeHeader(writer, "Content-Type", String.format("multipart/alternative; boundary=\"%s\"", boundary1));
                writer.write("\r\n");
                writer.flush();
                // Start of nested alternative type alternative
                writePlainText(output, writer, plainBody, boundary1, logTag);
                writer.write("\r\n");
                writer.flush();
                checkCancelled(progressReporter);
                reportProgress(progressReporter);
                writeHtmlText(output, writer, htmlBody, boundary1, logTag);
                writer.write("\r\n");
                writer.flush();
                checkCancelled(progressReporter);
                reportProgress(progressReporter);
                // End of nested alternative type alternative
                writeBoundary(writer, boundary1, true);
                writer.write("\r\n");
                writer.flush();
            }


            // Normal attachments follow the text part inside the outer mixed boundary, each with a
            // Content-Disposition carrying the encoded file name.
            writeAttachments(output, writer, normalAttachments, filePathMap, true, boundary, progressReporter,
                    logTag);
            checkCancelled(progressReporter);
            reportProgress(progressReporter);

            // The closing delimiter (--boundary--) ends the outermost multipart.
            writeBoundary(writer, boundary, true);
        } else if (hasEmbedded) {
            // Layout with only embedded files: multipart/related at the top, holding a
            // multipart/alternative with the two text parts, followed by the embedded files.
            writeHeader(writer, "Content-Type",
                    String.format("multipart/related;\n type=\"multipart/alternative\";\n boundary=\"%s\"", boundary));
            writer.write("\r\n");
            writer.flush();
            checkCancelled(progressReporter);
            reportProgress(progressReporter);

            writeBoundary(writer, boundary, false);
            String boundary1 = generateBoundary(boundaryIndex);
            writeHeader(writer, "Content-Type", String.format("multipart/alternative; boundary=\"%s\"", boundary1));
            writer.write("\r\n");
            writer.flush();

            // Start of nested alternative type alternative
            writePlainText(output, writer, plainBody, boundary1, logTag);
            writer.write("\r\n");
            writer.flush();
            checkCancelled(progressReporter);
            reportProgress(progressReporter);

            writeHtmlText(output, writer, htmlBody, boundary1, logTag);
            writer.write("\r\n");
            writer.flush();
            checkCancelled(progressReporter);
            reportProgress(progressReporter);

            // End of nested alternative type alternative
            writeBoundary(writer, boundary1, true);
            writer.write("\r\n");
            writer.flush();

            writeAttachments(output, writer, embeddedAttachments, filePathMap, false, boundary, progressReporter,
                    logTag);
            checkCancelled(progressReporter);
            reportProgress(progressReporter);
            writeBoundary(writer, boundary, true);
        } else {
            // Layout with no attachments: a single multipart/alternative holding the plain and
            // HTML parts.
            writeHeader(writer, "Content-Type", String.format("multipart/alternative; boundary=\"%s\"", boundary));
            writer.write("\r\n");
            writer.flush();

            writePlainText(output, writer, plainBody, boundary, logTag);
            writer.write("\r\n");
            writer.flush();
            checkCancelled(progressReporter);
            reportProgress(progressReporter);

            writeHtmlText(output, writer, htmlBody, boundary, logTag);
            writer.write("\r\n");
            writer.flush();
            checkCancelled(progressReporter);
            reportProgress(progressReporter);

            checkCancelled(progressReporter);
            reportProgress(progressReporter);
            writeBoundary(writer, boundary, true);
        }

        // The final flush moves the closing delimiter from the buffer into output; without it the
        // last bytes would stay in directOutput.
        writer.flush();
        AppLogger.logTagged(logTag, "Body done.");
        checkCancelled(progressReporter);
        reportProgress(progressReporter);
    }

    /**
     * Gets the byte length writeTo emits for the same arguments by writing into a
     * CountingOutputStream over a NullOutputStream, so nothing is stored. No ProgressReporter is
     * passed, so this run can't be cancelled and reports no progress. Every attachment file is
     * still read in full, and the same checks and exceptions apply.
     */
    public static long measureMessageLength(MailRelativeType type, String messageId, List<MailAddress> sender,
                                            List<MailAddress> recipients, List<MailAddress> cc, long sendDate, String title, String htmlText,
                                            String plainText, boolean isHTML, List<MessageInfo> attachments, Map<Integer, String> filePathMap,
                                            // The above parameters are for the current draft
                                            List<MailAddress> srcSender, List<MailAddress> srcRecipients, List<MailAddress> srcCc,
                                            long originalSendDate, String srcTitle, String srcTextForReply, String originalMessageId, String srcHxyl,
                                            List<String> attachmentNameList, LogTag logTag) throws AttachmentFileException, FileReadException,
            MessageMeasureException, OutputCancelledException, IOException {
        AppLogger.logTagged(logTag, "MessageOutputUtil.measureMessageLength(...) method invoked.");
        CountingOutputStream counter = new CountingOutputStream(NullOutputStream.INSTANCE);
        writeTo(type, messageId, sender, recipients, cc, sendDate, title, htmlText, plainText, isHTML, attachments,
                filePathMap, srcSender, srcRecipients, srcCc, originalSendDate, srcTitle, srcTextForReply,
                originalMessageId, srcHxyl, attachmentNameList, new MessageDataWriter(counter), null, logTag);
        // A count of zero or less is reported as MessageMeasureException instead of being
        // returned.
        if (counter.getByteCount() <= 0) {
            throw new MessageMeasureException();
        }
        AppLogger.logTagged(logTag, "Message length " + counter.getByteCount() + " byte");
        return counter.getByteCount();
    }

    /**
     * Writes one text part. The boundary, type and encoding headers and a blank line go through
     * the writer, which is then flushed so they reach out before the base64 body is written
     * straight to out. For example, the text "hi" is encoded as aGk=, and Base64.CRLF ends encoded
     * lines with CRLF. The trailing CRLF goes back through the writer and is sent at its next
     * flush.
     */
    private static void writePlainText(OutputStream out, Writer writer, String text, String boundary, LogTag logTag)
            throws IOException {
        AppLogger.logTagged(logTag, "Start write plain text.");
        writeBoundary(writer, boundary, false);
        writeHeader(writer, "Content-Type", "text/plain; charset=\"utf-8\"");
        writeHeader(writer, "Content-Transfer-Encoding", "base64");
        writer.write("\r\n");
        writer.flush();
        out.write(Base64.encode(text.getBytes("UTF-8"), Base64.CRLF));
        writer.write("\r\n");
        AppLogger.logTagged(logTag, "Plain text done.");
    }

    /**
     * Same steps as writePlainText, but with a text/html content type.
     */
    private static void writeHtmlText(OutputStream out, Writer writer, String text, String boundary, LogTag logTag)
            throws IOException {
        AppLogger.logTagged(logTag, "Start write html text.");
        writeBoundary(writer, boundary, false);
        writeHeader(writer, "Content-Type", "text/html; charset=\"utf-8\"");
        writeHeader(writer, "Content-Transfer-Encoding", "base64");
        writer.write("\r\n");
        writer.flush();

        out.write(Base64.encode(text.getBytes("UTF-8"), Base64.CRLF));

        writer.write("\r\n");
        AppLogger.logTagged(logTag, "Html text done.");
    }

    /**
     * Writes each attachment as one part delimited by boundary. The headers go through the writer,
     * then the file is streamed in 1024-byte chunks through a base64 encoder straight into out,
     * then a blank line follows. Cancellation is checked and progress reported before each part
     * and before each chunk read, so a cancel takes effect within one chunk.
     */
    private static void writeAttachments(OutputStream out, Writer writer, List<MessageInfo> attachments,
                                         Map<Integer, String> filePathMap, boolean isNormalAttachment, String boundary, ProgressReporter progressReporter,
                                         LogTag logTag) throws AttachmentFileException, FileReadException, OutputCancelledException, IOException {

        AppLogger.logTagged(logTag, "Start write attachments");

        // Repeats the writeTo check, but a missing map here is reported as AttachmentFileException
        // instead of IllegalArgumentException.
        if (filePathMap == null || filePathMap.isEmpty()) {
            throw new AttachmentFileException("filePathMap is empty");
        }
        for (MessageInfo info : attachments) {
            String path = filePathMap.get(info.getIdInMail());
            if (TextUtils.isEmpty(path)) {
                throw new AttachmentFileException("Cannot find path of attachment " + info.getFileName());
            }
            File file = new File(path);
            if (file.exists() && file.canRead()) {
                checkCancelled(progressReporter);
                reportProgress(progressReporter);
                writeBoundary(writer, boundary, false);
                // The part type is getMimeType() and getMimeSubType() joined by a slash and lowercased;
                // the name is MIME-encoded.
                writeHeader(
                        writer,
                        "Content-Type",
                        String.format("%s;\n name=\"%s\"",
                                (info.getMimeType() + "/" + info.getMimeSubType()).toLowerCase(),
                                MimeEncoder.encode(info.getFileName(), EncodingType.TEXT_TOKEN, 0)));
                writeHeader(writer, "Content-Transfer-Encoding",
                        "base64");
                // Only normal attachments get "Content-Disposition: attachment"; embedded ones
                // carry just the type, the encoding and, if present, a Content-ID.
                if (isNormalAttachment) {
                    writeHeader(writer, "Content-Disposition", String.format("attachment;\n filename=\"%s\"",
                            MimeEncoder.encode(info.getFileName(), EncodingType.TEXT_TOKEN, 0)));
                }
                // The Content-ID is wrapped in angle brackets, so the HTML body can refer to this
                // part by the bare id.
                if (!TextUtils.isEmpty(info.getContentId())) {
                    writeHeader(writer, "Content-ID", "<" + info.getContentId() + ">");
                }
                // The blank line ends the part headers, and the flush sends them to out before
                // file bytes are written there directly.
                writer.append("\r\n");
                writer.flush();
                InputStream in;
                try {
                    in = new FileInputStream(file);
                } catch (IOException e) {
                    // A failure to open the file, which FileInputStream reports as an IOException,
                    // is turned into AttachmentFileException.
                    throw new AttachmentFileException("Cannot open file " + info.getFileName());
                }
                // NO_CLOSE keeps the underlying message stream open when the encoder is closed
                OutputStream base64Out = new Base64OutputStream(out, Base64.CRLF | Base64.NO_CLOSE);
                // Each read fills at most 1024 bytes: a 2500-byte file takes reads of 1024, 1024
                // and 452, and then a read of -1 ends the loop.
                byte[] buffer = new byte[1024];
                int bufferLen = 0;
                try {
                while (true) {
                    checkCancelled(progressReporter);
                    reportProgress(progressReporter);
                    try {
                        bufferLen = in.read(buffer, 0, buffer.length);
                    } catch (IOException e) {
                        try {
                            in.close();
                        } catch (Exception ignore) {

                        }
                        try {
                            base64Out.close();
                        } catch (Exception ignore) {

                        }
                        // On a read error both streams are closed before FileReadException reports
                        // the absolute path and the cause.
                        throw new FileReadException(file.getAbsolutePath(), e);
                    }
                    // At end of file, closing base64Out flushes the final partial group and its
                    // padding into out, while NO_CLOSE leaves out open for the following parts.
                    if (bufferLen <= 0) {
                        try {
                            in.close();
                            base64Out.close();
                        } catch (Exception ignore) {
                        }
                        break;
                    } else {
                        base64Out.write(buffer, 0, bufferLen);
                    }
                }
                } finally {
                    // Runs on every exit, including an OutputCancelledException thrown by
                    // checkCancelled in the middle of a file, so the file handle is released;
                    // closing an already closed FileInputStream does nothing.
                    try {
                        in.close();
                    } catch (IOException ignore) {
                    }
                }
                // Writes bytes 13, 10, 13, 10 (CR LF CR LF) directly to out after the encoded data
                // to separate it from the next boundary; the flush sends them before the writer
                // continues.
                out.write(13);
                out.write(10);
                out.write(13);
                out.write(10);
                out.flush();
            } else {
                // A file that disappeared or lost read permission after writeTo's check fails
                // here, possibly after earlier parts were already written.
                throw new AttachmentFileException("File " + info.getFileName() + " is not existed or file read permission denied");
            }
        }
        AppLogger.logTagged(logTag, "Attachments done.");
    }

    /**
     * Joins the formatted addresses with commas and strips the trailing comma, so two entries give
     * "A <...>,B <...>". A null or empty list gives an empty string, which makes
     * writeAddressHeader skip the header.
     */
    private static String formatAddressList(List<MailAddress> list) {
        if (list == null || list.isEmpty()) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (MailAddress addr : list) {
                sb.append(formatAddress(addr)).append(",");
            }
            return sb.toString().replaceFirst("\\,$", "");
        }
    }

    /**
     * Returns an empty string for a null address or one lacking a local part or domain. Otherwise
     * it returns the encoded display name, or the encoded local part when there is no display
     * name, then a space and the address in angle brackets.
     */
    private static String formatAddress(MailAddress addr) {
        if (addr == null || TextUtils.isEmpty(addr.getLocalPart()) || TextUtils.isEmpty(addr.getDomain())) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(addr.getDisplayName())) {
            sb.append(MimeEncoder.encodePhrase(addr.getDisplayName())).append(" ");
        } else {
            sb.append(MimeEncoder.encodePhrase(addr.getLocalPart())).append(" ");
        }
        sb.append("<").append(addr.getLocalPart()).append("@").append(addr.getDomain()).append(">");
        return sb.toString();
    }

    /**
     * Writes "name: value" plus CRLF, or nothing when value is null or empty; the value is written
     * as given, neither encoded nor folded.
     */
    private static void writeHeader(Writer writer, String name, String value) throws IOException {
        if (!TextUtils.isEmpty(value)) {
            writer.append(name);
            writer.append(": ");
            writer.append(value);
            writer.append("\r\n");
        }
    }

    /**
     * Encodes the value and folds it, passing the name length plus 2 for ": " so the folding
     * counts the prefix.
     */
    private static void writeFoldedHeader(Writer writer, String name, String value) throws IOException {
        if (!TextUtils.isEmpty(value)) {
            writer.append(name);
            writer.append(": ");
            writer.append(HeaderFolder.encodeAndFold(value, name.length() + 2));
            writer.append("\r\n");
        }
    }

    /**
     * Folds but doesn't encode, because formatAddress has already encoded the display names.
     */
    private static void writeAddressHeader(Writer writer, String name, String addresses) throws IOException {
        if (!TextUtils.isEmpty(addresses)) {
            writer.append(name);
            writer.append(": ");
            writer.append(HeaderFolder.foldHeader(addresses, name.length() + 2));
            writer.append("\r\n");
        }
    }

    /**
     * Writes the delimiter line: --boundary before a part, or --boundary-- to close the multipart.
     */
    private static void writeBoundary(Writer writer, String boundary, boolean isEnd) throws IOException {
        writer.append("--");
        writer.append(boundary);
        if (isEnd) {
            writer.append("--");
        }
        writer.append("\r\n");
    }

    /**
     * Builds a random UUID without dashes (32 hex characters), then an underscore and the next
     * counter value, so the second call ends in _2.
     */
    private static String generateBoundary(AtomicInteger boundaryId) {
        return UUID.randomUUID().toString().replace("-", "") + "_" + boundaryId.incrementAndGet();
    }

    /**
     * A null reporter, as in measureMessageLength, makes both this check and reportProgress do
     * nothing.
     */
    private static void checkCancelled(ProgressReporter progressReporter) throws OutputCancelledException {
        if (progressReporter != null) {
            progressReporter.checkCancelled();
        }
    }

    private static void reportProgress(ProgressReporter progressReporter) {
        if (progressReporter != null) {
            progressReporter.reportProgress();
        }
    }
}
