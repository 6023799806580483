/*
 * Downloads message content over IMAP, either for display or to export attachments. Each path that
 * talks to the server connects, selects the folder, resolves the UID by checking the given one
 * against the message ID or else searching by message ID, issues a FETCH, and closes the
 * connection in finally. fetchMessage fetches BODYSTRUCTURE, builds a MimePart tree, fetches only
 * the inline text leaves, and assembles one HTML document plus a list of the other parts. If a
 * fetched section is missing, it reparses the whole downloaded message instead. fetchEntireMessage
 * streams the raw message to a ContentStream, and fetchAttachment streams one decoded part to a
 * ContentSink, preferring a cached or downloaded copy parsed locally.
 */
package app.mail.parser;

import android.text.TextUtils;
import android.util.Base64DataException;
import android.util.Pair;

import app.imap.ImapCommands;
import app.imap.ImapException;
import org.apache.james.mime4j.parser.MimeStreamParser;
import app.mime.CodecUtils;
import app.mime.HtmlUtils;

import com.syvafen.mail.helper.AttachmentCache;
import com.syvafen.mail.util.AppLogger;
import com.syvafen.mail.util.LogTag;

import mail.protocol.ImapConnection;

import app.mail.model.Account;
import app.mail.model.ImapMessageRef;
import app.mail.model.MailFolder;
import app.mail.model.MailboxGroup;
import app.mail.model.MessageInfo;

import mail.protocol.response.FieldValue;
import mail.protocol.response.FolderNameEncoder;
import mail.protocol.response.ImapResponse;
import mail.protocol.response.ImapResponseItem;

import app.codec.BodyDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public final class ImapMessageFetchHelper {
    /**
     * Matches CRLF or bare LF, so encodeTextToHtml turns each line ending into one <br>.
     */
    private static final Pattern lineBreakPattern;

    static {
        lineBreakPattern = Pattern.compile("\\r?\\n");
    }

    public static void fetchEntireMessage(Account account, MailFolder folder, String messageId, long uid, ContentStream attachmentProcessCallback, int offset, LogTag logTag) throws IOException, ImapException {
        AppLogger.logTagged(logTag, "ImapMessageFetchHelper.fetchEntireMessge(...) method invoked.");
        // This is checked before connecting, so no connection is opened for a call that has
        // nowhere to write.
        if (attachmentProcessCallback == null) {
            throw new IllegalArgumentException("attachmentProcessCallback cannot be null");
        }
        ImapConnection imapConnection = null;
        try {
            imapConnection = ImapCommands.connect(account, logTag);
            // The EXISTS count comes from the SELECT response, and zero means no UID can match.
            int messageCount = ImapCommands.countExists(ImapCommands.selectFolder(imapConnection, FolderNameEncoder.encode(folder.getServerName())));
            if (messageCount == 0) {
                throw new MessageNotFoundException();
            }
            HashSet hashSet = new HashSet();
            // offset is passed on as the read buffer size of MessageBodyWriter, and BODY.PEEK[]
            // fetches the whole raw message without setting the \Seen flag.
            ImapCommands.fetchUidWithCallback(imapConnection, getTargetUid(imapConnection, uid, messageId, messageCount, logTag), new MessageBodyWriter(hashSet, attachmentProcessCallback, offset), "BODY.PEEK[]");
            // The writer adds itself to hashSet only when the server delivers a body, so an empty
            // set means the FETCH returned none.
            if (hashSet.isEmpty()) {
                throw new MessageFileDownloadFailedException();
            }
        } catch (ExternalProcessException ex) {
            AppLogger.logTagged(logTag, CodecUtils.stackTraceToString(ex));
        } catch (IOException ex) {
            AppLogger.logTagged(logTag, CodecUtils.stackTraceToString(ex));
            throw ex;
        } catch (ImapException ex) {
            AppLogger.logTagged(logTag, CodecUtils.stackTraceToString(ex));
            throw ex;
        } catch (Throwable th) {
            // Other throwables, checked ones included, are rethrown unchanged through sneakyThrow
            // without being logged.
            throw sneakyThrow(th);
        } finally {
            // The connection is closed whether the fetch succeeded or threw.
            if (imapConnection != null) {
                imapConnection.closeReader();
                imapConnection.close();
            }
        }
    }

    public static MailboxGroup fetchMessage(Account account, MailFolder folder, long uid, String messageId) throws IOException, ImapException {
        AppLogger.logTagged(LogTag.IMAP_DOWNLOAD_MSG_CONTENT, "ImapMessageFetchHelper.fetchMessage(...) method invoked.");
        ImapConnection imapConnection = null;
        try {
            imapConnection = ImapCommands.connect(account, LogTag.IMAP_DOWNLOAD_MSG_CONTENT);
            int messageCount = ImapCommands.countExists(ImapCommands.selectFolder(imapConnection, FolderNameEncoder.encode(folder.getServerName())));
            if (messageCount == 0) {
                throw new MessageNotFoundException();
            }
            // The given uid is kept only while it still matches messageId; otherwise the latest
            // match found by message ID is used.
            long targetUid = getTargetUid(imapConnection, uid, messageId, messageCount, LogTag.IMAP_DOWNLOAD_MSG_CONTENT);
            // Only BODYSTRUCTURE is requested here, and the text bodies are fetched afterwards by
            // fillImapMessageParts.
            for (ImapResponse imapResponse : ImapCommands.fetchByUidArray(LogTag.IMAP_DOWNLOAD_MSG_CONTENT, imapConnection, new long[]{targetUid}, new String[]{"BODYSTRUCTURE"})) {
                // Untagged replies have the form "* n FETCH (...)", so index 1 holds FETCH and
                // index 2 the item list; other untagged lines are skipped.
                if (imapResponse.isStringAt(1, "FETCH")) {
                    ImapResponseItem bodyStructure = imapResponse.getListAt(2).getKeyedList("BODYSTRUCTURE");
                    if (!bodyStructure.isEmpty()) {
                        MimePart rootPart = MimePart.fromBodyStructure(bodyStructure);
                        ArrayList arrayList = new ArrayList();
                        // Only inline text/plain and text/html leaves get their bytes fetched;
                        // other parts are listed from metadata alone.
                        collectTextCandidates(rootPart, arrayList);

                        try {
                            fillImapMessageParts(imapConnection, targetUid, arrayList, LogTag.IMAP_DOWNLOAD_MSG_CONTENT);
                        } catch (BodyStructureException ex) {
                            // Body structure did not match the fetched parts; parse the whole downloaded message instead
                            return fetchMessageWithoutBodyStructure(account, folder, messageId, targetUid, LogTag.IMAP_DOWNLOAD_MSG_CONTENT);
                        }

                        // The first FETCH reply with a non-empty body structure decides the
                        // result.
                        return parseMessageContent(rootPart);
                    }
                }
            }
            // This is reached when no FETCH reply carried a body structure.
            throw new MessageDownloadFailedException();
        } catch (IOException ex) {
            AppLogger.logTagged(LogTag.IMAP_DOWNLOAD_MSG_CONTENT, CodecUtils.stackTraceToString(ex));
            throw ex;
        } catch (ImapException ex) {
            AppLogger.logTagged(LogTag.IMAP_DOWNLOAD_MSG_CONTENT, CodecUtils.stackTraceToString(ex));
            throw ex;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        } finally {
            if (imapConnection != null) {
                imapConnection.closeReader();
                imapConnection.close();
            }
        }
    }


    /**
     * Order: the cached raw message first. Then, if getImapIndexInMessage() is empty, a full
     * download parsed locally. Otherwise only the section it names is fetched, falling back to
     * the full download if nothing was streamed.
     */
    public static void fetchAttachment(Account account, MailFolder folder, long uid, MessageInfo attachment, ContentSink attachmentPipeTask, int bufferSize) throws IOException, ImapException {

        AppLogger.logTagged(LogTag.IMAP_DOWNLOAD_ATTACHMENT, "ImapMessageFetchHelper.fetchAttachment(...) method invoked.");
        if (attachmentPipeTask == null) {
            throw new IllegalArgumentException("attachmentProcessCallback cannot be null");
        }

        AttachmentCache attachmentCache = AttachmentCache.getInstance();
        // The cache lookup uses the account and message ID, not the folder or UID.
        File cachedFile = attachmentCache.getCachedFile(account, attachment.getMsgId(), LogTag.IMAP_DOWNLOAD_ATTACHMENT);

        if (cachedFile != null && cachedFile.exists() && cachedFile.canRead()) {
            // A readable cached raw message is parsed locally, and no connection is opened.
            writeAttachmentFromFile(cachedFile, attachment, attachmentPipeTask, bufferSize);
        } else {
            // getImapIndexInMessage() is the IMAP section specifier. Without it no single
            // section can be requested.
            if (TextUtils.isEmpty(attachment.getImapIndexInMessage())) {
                File downloadedFile = attachmentCache.getOrDownloadFile(account, folder, uid, attachment.getMsgId(), LogTag.IMAP_DOWNLOAD_ATTACHMENT);
                // A download that yields no readable file is reported as
                // AttachmentDownloadException.
                if (downloadedFile == null || !downloadedFile.exists() || !downloadedFile.canRead()) {
                    throw new AttachmentDownloadException();
                }
                writeAttachmentFromFile(downloadedFile, attachment, attachmentPipeTask, bufferSize);
                return;
            }
            ImapConnection imapConnection = null;
            try {
                imapConnection = ImapCommands.connect(account, LogTag.IMAP_DOWNLOAD_ATTACHMENT);
                int countExists = ImapCommands.countExists(ImapCommands.selectFolder(imapConnection, FolderNameEncoder.encode(folder.getServerName())));
                if (countExists == 0) {
                    throw new MessageNotFoundException();
                }
                // The UID is resolved against getMsgId(), the same way fetchMessage does it.
                long targetUid = getTargetUid(imapConnection, uid, attachment.getMsgId(), countExists, LogTag.IMAP_DOWNLOAD_ATTACHMENT);
                HashSet hashSet = new HashSet();
                // Example: an index of 2.1 requests BODY.PEEK[2.1], the first subpart of part 2,
                // and leaves the \Seen flag unchanged.
                ImapCommands.fetchUidWithCallback(imapConnection, targetUid, new AttachmentStreamWriter(hashSet, attachment, attachmentPipeTask, bufferSize), "BODY.PEEK[" + attachment.getImapIndexInMessage() + "]");
                if (hashSet.isEmpty()) {
                    // Nothing was streamed; fall back to the fully downloaded message
                    File downloadedFile = attachmentCache.getOrDownloadFile(account, folder, uid, attachment.getMsgId(), LogTag.IMAP_DOWNLOAD_ATTACHMENT);
                    if (downloadedFile == null || !downloadedFile.exists() || !downloadedFile.canRead()) {
                        throw new AttachmentDownloadException();
                    }
                    writeAttachmentFromFile(downloadedFile, attachment, attachmentPipeTask, bufferSize);
                }
            } catch (Base64DataException ex) {
                // Base64DataException is a subclass of IOException, so this catch must come before
                // the IOException one; decoding errors become ImapException code 2008.
                AppLogger.logTagged(LogTag.IMAP_DOWNLOAD_ATTACHMENT, CodecUtils.stackTraceToString(ex));
                throw new ImapException(2008, "解码失败");
            } catch (ExternalProcessException ex) {
                // A sink abort, whether from the streamed section or the file fallback, is logged
                // and the method returns normally.
                AppLogger.logTagged(LogTag.IMAP_DOWNLOAD_ATTACHMENT, CodecUtils.stackTraceToString(ex));
            } catch (IOException ex) {
                AppLogger.logTagged(LogTag.IMAP_DOWNLOAD_ATTACHMENT, CodecUtils.stackTraceToString(ex));
                throw ex;
            } catch (ImapException ex) {
                AppLogger.logTagged(LogTag.IMAP_DOWNLOAD_ATTACHMENT, CodecUtils.stackTraceToString(ex));
                throw ex;
            } finally {
                if (imapConnection != null) {
                    imapConnection.closeReader();
                    imapConnection.close();
                }
            }
        }
    }


    private static long getTargetUid(ImapConnection imapConnection, long uid, String messageId, int totalMessages, LogTag logTag) throws IOException, ImapException {
        AppLogger.logTagged(logTag, "ImapMessageFetchHelper.getTargetUid(...) method invoked.");
        // The flag from dateChecker is passed through as the last argument of isMessageMatching.
        boolean fetchEnvelope = imapConnection.dateChecker.isFetchDateAbnormally(totalMessages, logTag);
        // A uid of -1, or one whose message no longer matches messageId, leads to a search by
        // message ID.
        if (-1 == uid || !ImapCommands.isMessageMatching(imapConnection, uid, messageId, fetchEnvelope)) {
            ArrayList arrayList = new ArrayList();
            arrayList.add(messageId);
            List<Pair<String, Long>> matchingUids = ImapCommands.findLatestMatchingUids(imapConnection, arrayList, totalMessages, logTag);
            if (matchingUids == null || matchingUids.isEmpty()) {
                throw new MessageNotFoundException();
            }
            // Only the first pair is used, and its second value is the UID.
            Pair<String, Long> pair = matchingUids.get(0);
            if (pair == null) {
                throw new MessageNotFoundException();
            }
            return pair.second.longValue();
        }
        return uid;
    }

    private static MailboxGroup fetchMessageWithoutBodyStructure(Account account, MailFolder folder, String messageId, long uid, LogTag logTag) throws LocalMessageParseException, LocalMessageReadException {
        AppLogger.logTagged(logTag, "ImapMessageFetchHelper.fetchMessage4WrongBodyStructure(...) method invoked.");
        // Here the MIME tree is built from the downloaded raw bytes rather than from the server's
        // body structure.
        File downloadedFile = AttachmentCache.getInstance().getOrDownloadFile(account, folder, uid, messageId, logTag);
        if (downloadedFile == null || !downloadedFile.exists() || !downloadedFile.canRead()) {
            throw new LocalMessageReadException();
        }
        FileInputStream fileInputStream = null;
        MimePart rootPart;
        try {
            fileInputStream = new FileInputStream(downloadedFile);
            // Any parse failure, runtime ones included, is wrapped in LocalMessageParseException,
            // and errors on close are ignored.
            rootPart = MimePart.fromStream(fileInputStream);
        } catch (Exception ex2) {
            throw new LocalMessageParseException(ex2);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception ex) {
                }
            }
        }
        return parseMessageContent(rootPart);
    }

    private static MailboxGroup parseMessageContent(MimePart mi) {
        StringBuilder bodyContent = new StringBuilder();
        StringBuilder headContent = new StringBuilder();
        StringBuilder bodyTagAttributes = new StringBuilder();
        StringBuilder doctypeContent = new StringBuilder();
        StringBuilder htmlTagAttributes = new StringBuilder();
        // One depth-first walk fills all five builders; the doctype and html tag attributes keep
        // the first non-empty value found.
        collectTextAndHtml(mi, doctypeContent, htmlTagAttributes, headContent, bodyContent, bodyTagAttributes);
        ArrayList arrayList = new ArrayList();
        // Content IDs are read from the assembled body HTML, so collectPartInfos can flag the
        // parts that the body embeds.
        extractContentIds(bodyContent.toString(), arrayList);
        ArrayList arrayList2 = new ArrayList();
        collectPartInfos(mi, arrayList2, arrayList);
        // The result pairs the single HTML document with the list of parts that are not inline
        // text bodies.
        return new MailboxGroup(HtmlUtils.buildHtmlDocument(doctypeContent.toString(), htmlTagAttributes.toString(), headContent.toString(), bodyContent.toString(), bodyTagAttributes.toString()), arrayList2);
    }

    private static void writeAttachmentFromFile(File rawFile, MessageInfo attachment, ContentSink attachmentPipeTask, int bufferSize) throws AttachmentNotFoundException, ExternalProcessException, LocalMessageParseException {
        MimeStreamParser mimeStreamParser = new MimeStreamParser();
        HashSet matchedParts = new HashSet();
        HashSet abortedParts = new HashSet();
        mimeStreamParser.setContentHandler(new AttachmentPartParser(attachment, matchedParts, attachmentPipeTask, abortedParts, bufferSize));
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(rawFile);
            mimeStreamParser.parse(fileInputStream);
        } catch (Exception ex2) {
            // Every exception from parse is wrapped the same way, so callers see one type for
            // unreadable files.
            throw new LocalMessageParseException(ex2);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception ex3) {
                }
            }
        }
        // Not-found is checked before abort, so a parse that matched nothing reports
        // AttachmentNotFoundException even if abortedParts is non-empty.
        if (matchedParts.isEmpty()) {
            throw new AttachmentNotFoundException();
        }
        if (!abortedParts.isEmpty()) {
            throw new ExternalProcessException();
        }
    }


    /**
     * All four fields must match. The values compared against getMimeType() and getMimeSubType() ignore
     * case; subject and content ID are compared exactly.
     */
    static boolean matchesAttachment(MessageInfo attachment, String subject, String sender, String replyTo, String contentId) {
        // The && chain stops at the first mismatch, starting with the file name.
        return matchesField(subject, attachment.getFileName(), false)
                && matchesField(sender, attachment.getMimeType(), true)
                && matchesField(replyTo, attachment.getMimeSubType(), true)
                && matchesField(contentId, attachment.getContentId(), false);
    }

    /**
     * Two empty values match, and exactly one empty value fails. Examples: (null, "", false) is
     * true, ("a.pdf", null, false) is false, ("PDF", "pdf", true) is true, and ("PDF", "pdf",
     * false) is false.
     */
    private static boolean matchesField(String subject, String expectedSubject, boolean caseInsensitive) {
        return (!TextUtils.isEmpty(subject) || TextUtils.isEmpty(expectedSubject))
                && (TextUtils.isEmpty(subject) || !TextUtils.isEmpty(expectedSubject))
                && (caseInsensitive
                ? TextUtils.isEmpty(subject) || subject.equalsIgnoreCase(expectedSubject)
                : TextUtils.isEmpty(subject) || subject.equals(expectedSubject));
    }

    private static void collectTextAndHtml(MimePart mi, StringBuilder doctypeContent, StringBuilder htmlTagAttributes, StringBuilder headContent, StringBuilder bodyContent, StringBuilder bodyTagAttributes) {
            String mimeType = mi.getMimeType();
            String mimeSubType = mi.getMimeSubType();
            // Multipart nodes add nothing themselves; their leaves are visited in order, so
            // several HTML parts are appended one after another.
            if (mi.hasChildren()) {
                for (MimePart mimePart : mi.getChildren()) {
                    collectTextAndHtml(mimePart, doctypeContent, htmlTagAttributes, headContent, bodyContent, bodyTagAttributes);
                }
                return;
            }
            if ("TEXT".equalsIgnoreCase(mimeType)) {
                if ("PLAIN".equalsIgnoreCase(mimeSubType)) {
                    // Plain text alternatives of an HTML body are skipped
                    if (mi.getParent() != null && "ALTERNATIVE".equalsIgnoreCase(mi.getParent().getMimeSubType())) {
                        return;
                    }
                    // The appended "\n" becomes a trailing <br>, so "abc" yields "abc<br>" and
                    // consecutive plain parts stay on separate lines.
                    bodyContent.append(encodeTextToHtml(decodeBodyPart(mi) + "\n"));
                } else if ("HTML".equalsIgnoreCase(mimeSubType)) {

                    Document document = Jsoup.parse(decodeBodyPart(mi));
                    // With pretty printing off, Jsoup writes the tree back without adding
                    // indentation or line breaks.
                    document.outputSettings().prettyPrint(false);

                    String htmlContent = document.outerHtml();
                    String docT = HtmlUtils.getDoctypeContent(htmlContent).trim();
                    // Only the first non-empty doctype is kept, and later HTML parts cannot
                    // replace it.
                    if (!TextUtils.isEmpty(docT) && doctypeContent.length() == 0) {
                        doctypeContent.append(docT);
                    }
                    String htmlTagAttrs = HtmlUtils.getHtmlTagAttributes(htmlContent).trim();
                    if (!TextUtils.isEmpty(htmlTagAttrs) && htmlTagAttributes.length() == 0) {
                        htmlTagAttributes.append(htmlTagAttrs);
                    }
                    headContent.append(HtmlUtils.getHeadContent(htmlContent));
                    bodyContent.append(HtmlUtils.getBodyContent(htmlContent));
                    // Body attributes of every HTML part are appended, each followed by a space so
                    // they do not run together.
                    bodyTagAttributes.append(HtmlUtils.getBodyTagAttributes(htmlContent)).append(" ");
                }
            }
    }

    /**
     * Escaping happens before the replacement, so the inserted <br> tags are not escaped
     * themselves. Example: "a<b\r\nc" becomes "a&lt;b<br>c".
     */
    private static String encodeTextToHtml(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // Example: "x\r\n\ny" becomes "x<br><br>y", while a lone \r is left as it is.
        return lineBreakPattern.matcher(TextUtils.htmlEncode(text)).replaceAll("<br>");
    }

    private static String decodeBodyPart(MimePart MimePart) {
        // A null part or missing raw bytes gives ""; otherwise BASE64 or QUOTED-PRINTABLE (case
        // ignored) picks the decoder, and any other encoding decodes as plain text, always with
        // the part's charset.
        return (MimePart == null || MimePart.getRawBytes() == null) ? "" : "BASE64".equalsIgnoreCase(MimePart.getTransferEncoding()) ? BodyDecoder.decodeBase64(MimePart.getCharset(), MimePart.getRawBytes()) : "QUOTED-PRINTABLE".equalsIgnoreCase(MimePart.getTransferEncoding()) ? BodyDecoder.decodeQuotedPrintable(MimePart.getCharset(), MimePart.getRawBytes()) : BodyDecoder.decodeText(MimePart.getCharset(), MimePart.getRawBytes());
    }

    private static void fillImapMessageParts(ImapConnection imapConnection, long uid, List<MimePart> parts, LogTag logTag) throws IOException, BodyStructureException, ImapException {
        AppLogger.logTagged(logTag, "ImapMessageFetchHelper.fillImapMessageParts(...) method invoked.");
        // With nothing to fetch, the parts keep no raw bytes, and decodeBodyPart returns "" for
        // them.
        if (parts.isEmpty()) {
            return;
        }
        ArrayList arrayList = new ArrayList();
        for (MimePart mimePart : parts) {
            String bodyFetchItem = mimePart.getBodyFetchItem();
            if (!TextUtils.isEmpty(bodyFetchItem)) {
                arrayList.add(bodyFetchItem);
            }
        }
        if (arrayList.isEmpty()) {
            return;
        }
        // All sections go in one FETCH, for example BODY.PEEK[1] and BODY.PEEK[2] for a two-part
        // message.
        for (ImapResponse imapResponse : ImapCommands.fetchByUidArray(logTag, imapConnection, new long[]{uid}, (String[]) arrayList.toArray(new String[arrayList.size()]))) {
            if (imapResponse.isStringAt(1, "FETCH")) {
                ImapResponseItem fetchItem = imapResponse.getListAt(2);
                for (MimePart mimePart2 : parts) {
                    String bodyFetchItem2 = mimePart2.getBodyFetchItem();
                    if (!TextUtils.isEmpty(bodyFetchItem2)) {
                        // The server answers BODY[...] for a BODY.PEEK[...] request
                        FieldValue fieldValue = fetchItem.getKeyedValue(bodyFetchItem2.replaceAll("\\.(PEEK|peek)", ""));
                        // A requested section missing from the reply makes fetchMessage catch
                        // BodyStructureException and reparse the downloaded message instead.
                        if (fieldValue == FieldValue.EMPTY) {
                            throw new BodyStructureException();
                        }
                        mimePart2.setRawBytes(fieldValue.getBytes());
                    }
                }
            }
        }
    }


    private static void collectTextCandidates(MimePart mi, List<MimePart> parts) {
            if (mi.hasChildren()) {
                for (MimePart mimePart : mi.getChildren()) {
                    collectTextCandidates(mimePart, parts);
                }
                return;
            }
            // This skips non-text leaves, text subtypes other than plain and html, and text parts
            // that have a file name or an ATTACHMENT disposition.
            if (!"TEXT".equalsIgnoreCase(mi.getMimeType()) || (!"PLAIN".equalsIgnoreCase(mi.getMimeSubType()) && !"HTML".equalsIgnoreCase(mi.getMimeSubType())) || !TextUtils.isEmpty(mi.getFileName()) || "ATTACHMENT".equalsIgnoreCase(mi.getDisposition())) {
                return;
            }
            parts.add(mi);
        }


    private static void extractContentIds(String htmlContent, List<String> cidList) {
            try {
                int i = 0;
                while (i < htmlContent.length()) {
                    // Example: for <img src="cid:a1@x">, i lands on the quote before cid:, the
                    // next > comes before any <, and the text up to the closing quote gives
                    // "a1@x".
                    i = htmlContent.indexOf("\"cid:", i);
                    if (i != -1) {
                        int indexOf = htmlContent.indexOf(">", i);
                        int indexOf2 = htmlContent.indexOf("<", i);
                        if (indexOf == -1) {
                            return;
                        }
                        // Only take "cid: references that sit inside a tag
                        if (indexOf < indexOf2 || indexOf2 == -1) {
                            int indexOf3 = htmlContent.indexOf("\"", i + "\"cid:".length());
                            if (indexOf3 == -1) {
                                return;
                            }
                            String substring = htmlContent.substring(i + "\"cid:".length(), indexOf3).trim();
                            if (!TextUtils.isEmpty(substring)) {
                                cidList.add(substring);
                            }
                            // Resuming after the closing quote lets one tag hold several
                            // references.
                            i = indexOf3 + 1;
                        } else {
                            i += "\"cid:".length();
                        }
                    } else {
                        return;
                    }
                }
            } catch (Exception ex) {
            }
          }


    private static void collectPartInfos(MimePart mi, List<ImapMessageRef> partInfos, List<String> contentIdList) {
            if (mi.hasChildren()) {
                for (MimePart mimePart : mi.getChildren()) {
                    collectPartInfos(mimePart, partInfos, contentIdList);
                }
                return;
            }
            // Inline text bodies are already in the HTML document and are left out; text parts
            // with a file name or an ATTACHMENT disposition are listed.
            if ("TEXT".equalsIgnoreCase(mi.getMimeType())) {
                boolean isHtml = "HTML".equalsIgnoreCase(mi.getMimeSubType());
                boolean isPlain = "PLAIN".equalsIgnoreCase(mi.getMimeSubType());
                boolean hasFileName = !TextUtils.isEmpty(mi.getFileName());
                boolean isAttachment = "ATTACHMENT".equalsIgnoreCase(mi.getDisposition());
                if ((isHtml || isPlain) && !hasFileName && !isAttachment) {
                    return;
                }
            }
            String contentId = mi.getContentId();
            // A null content ID is never flagged, because extractContentIds adds only non-empty
            // strings.
            boolean isRelatedAttachment = contentIdList.contains(contentId);
            // Leaves without a section index are left out of the list.
            if (TextUtils.isEmpty(mi.getIndexInMessage())) {
                return;
            }
            // The size is divided by 1.371 and truncated, so a part of 1371 bytes is listed as
            // 1000.
            partInfos.add(new ImapMessageRef(mi.getFileName(), (int) (mi.getSize() / 1.371d), isRelatedAttachment, contentId, mi.getTransferEncoding(), mi.getMimeType(), mi.getMimeSubType(), mi.getDisposition(), mi.getIndexInMessage()));
        }


    /**
     * Through erasure the cast to T is unchecked, so any Throwable is thrown as it is; the
     * RuntimeException return type only lets callers write throw sneakyThrow(th).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw ((T) throwable);
    }
}
