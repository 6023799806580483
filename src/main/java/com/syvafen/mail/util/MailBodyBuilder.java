/*
 * Builds outgoing message bodies and identifiers for composed mail. buildHtmlBody and
 * buildPlainTextBody lay out the same sequence: new text, optional query text, optional footer,
 * then, for replies and forwards, a quoted copy of the original. That copy is headed by sender,
 * recipient, date and subject lines from buildOriginalHeader, which formats addresses through
 * formatAddresses. The HTML variant reuses the original message's doctype, html and body
 * attributes and head content, and hands the quoting to appendQuotedOriginal. generateMessageId
 * creates ids on a fixed domain that computeMessageHash recognizes when deciding whether the
 * sender address joins the MD5 key.
 */
package com.syvafen.mail.util;

import android.content.Context;
import android.text.TextUtils;

import com.syvafen.mail.R;
import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.helper.MailUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import app.config.MailConfig;
import app.mime.CodecUtils;
import app.mime.HtmlUtils;
import app.mail.model.MailAddress;
import app.mail.model.MailRelativeType;

public class MailBodyBuilder {

    /**
     * Application context used only to look up localized label strings such as the sender, date
     * and attachment headings.
     */
    public static Context appContext = LightMailApplication.getInstance();

    /**
     * Matches LF or CRLF, so both line-ending styles become a single <br> in escaped text.
     */
    private static final Pattern newlinePattern = Pattern.compile("\\r?\\n");

    /**
     * Format for the date line of quoted headers; day and month names are in US English regardless
     * of the device locale.
     */
    private static final SimpleDateFormat englishDateFormat = new SimpleDateFormat(
            "EEE, dd MMM yyyy HH:mm:ss", Locale.US);
    private static final SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年M月d日 HH:mm:ss",
            Locale.CHINA);

    /**
     * HTML footer with a link to MailConfig.salesUrl, appended by buildHtmlBody when the footer
     * flag is set.
     */
    private static final String sentWithHtmlFooter = "Sent with " + "<a href=\"" + MailConfig.salesUrl
            .toString() + "\">Inkwell" + "</a>";
    /**
     * Plain-text footer naming MailConfig.websiteUrl in parentheses, used by buildPlainTextBody.
     */
    private static final String sentWithTextFooter = "Sent with Inkwell" + " (" + MailConfig.websiteUrl
            .toString() + ")";

    /**
     * Produces an angle-bracketed id from a random UUID on the fixed domain that
     * computeMessageHash checks for, so a msgFromId made here makes that hash leave out the
     * sender.
     */
    public static String generateMessageId() {
        return "<MsgIdV1." + UUID.randomUUID().toString() + "@inkwell.example" + ">";
    }

    /**
     * Drops the millisecond part: 12345 becomes 12000, so times that differ only within one second
     * give the same hash key. Negative inputs round toward zero.
     */
    public static long roundDownToSecond(long sendTime) {
        return sendTime - (sendTime % 1000);
    }

    /**
     * Builds an MD5 hex key from the sender, message id, second-rounded send time and msgFromId,
     * concatenated in that order with no separators, so changing any part or the order changes
     * every stored key.
     */
    public static String computeMessageHash(String from, String messageId, long sendTime, String msgFromId) {
        StringBuilder sb = new StringBuilder();
        // When msgFromId ends in the domain used by generateMessageId, the sender is left out of
        // the key. Example: an id from generateMessageId splits on '@' into two parts, the last
        // part minus its trailing '>' equals the fixed domain, and includeFrom becomes false.
        boolean includeFrom = true;
        if (!TextUtils.isEmpty(msgFromId) && msgFromId.contains("@")) {
            String[] fromDomains = msgFromId.split("@");
            if (fromDomains.length > 1 && fromDomains[fromDomains.length - 1].replaceAll(">$", "")
                    .equals("inkwell.example")) {
                includeFrom = false;
            }
        }
        if (!TextUtils.isEmpty(from) && includeFrom) {
            sb.append(from);
        }
        if (!TextUtils.isEmpty(messageId)) {
            sb.append(messageId);
        }
        // Because of the rounding, send times 12345 and 12999 both contribute the text "12000".
        sb.append(String.valueOf(roundDownToSecond(sendTime)));
        if (!TextUtils.isEmpty(msgFromId)) {
            sb.append(msgFromId);
        }

        String keyContent = sb.toString();
        String hashKey = TextUtils.isEmpty(keyContent) ? null : CodecUtils.md5Hex(keyContent);
        return hashKey;
    }

    /**
     * Uses only the first address in from, formatted as local@domain; if that address lacks a
     * local part or a domain, the sender contributes nothing. messageId and msgFromId must be
     * non-null, since trim is called on them directly.
     */
    public static String buildMessageKey(List<MailAddress> from, String messageId, long sendTime, String msgFromId) {
        MailAddress fromAddr = null;
        if (from != null && !from.isEmpty()) {
            fromAddr = from.get(0);
        }
        String fromEmail = "";
        if (fromAddr != null && !TextUtils.isEmpty(fromAddr.getLocalPart()) && !TextUtils.isEmpty(fromAddr.getDomain())) {
            fromEmail = fromAddr.getLocalPart() + "@" + fromAddr.getDomain();
        }
        return computeMessageHash(fromEmail, messageId.trim(), sendTime, msgFromId.trim());
    }

    /**
     * Assembles a full HTML document. The original's doctype, html attributes, head content and
     * body attributes are copied so the quoted original keeps its styling. Then come the escaped
     * new text, the escaped query, the optional footer and, for reply or forward only, the quoted
     * original. Null content, subject and original body are treated as empty.
     */
    public static String buildHtmlBody(String newMsgContent, String query, boolean lightMailFooter,
                                       MailRelativeType relativeType, List<MailAddress> replyTo, List<MailAddress> to,
                                       List<MailAddress> cc, long clientMessagePostTime, String subject,
                                       String origSubject,
                                       String origMessageBodyForHtml, List<String> attachmentFileNames) {
        if (newMsgContent == null) {
            newMsgContent = "";
        }
        if (subject == null) {
            subject = "";
        }
        if (origMessageBodyForHtml == null) {
            origMessageBodyForHtml = "";
        }

        boolean reply = false;
        boolean forward = false;
        // A null relative type, or any type other than forward or reply, produces no quoted
        // section.
        if (relativeType != null) {
            if (relativeType.equals(MailRelativeType.FORWARD_MAIL)) {
                forward = true;
            } else if (relativeType.equals(MailRelativeType.REPLY_MAIL)) {
                reply = true;
            }
        }

        StringBuilder html = new StringBuilder();

        String docTagContent = HtmlUtils.getDoctypeContent(origMessageBodyForHtml).trim();
        if (!TextUtils.isEmpty(docTagContent)) {
            html.append("<!DOCTYPE ").append(docTagContent).append(">");
        }

        String htmlTagAttributes = HtmlUtils.getHtmlTagAttributes(origMessageBodyForHtml).trim();
        if (!TextUtils.isEmpty(htmlTagAttributes)) {
            html.append("<html " + htmlTagAttributes + ">");
        } else {
            html.append("<html>");
        }
        html.append("<head>");
        String headContent = null;
        // Head content is extracted only when there is an original body; otherwise the head stays
        // empty.
        if (!TextUtils.isEmpty(origMessageBodyForHtml)) {
            headContent = HtmlUtils.getHeadContent(origMessageBodyForHtml);
        }
        if (!TextUtils.isEmpty(headContent)) {
            html.append(headContent);
        }
        html.append("</head>");

        String bodyTagAttributes = HtmlUtils.getBodyTagAttributes(origMessageBodyForHtml).trim();
        if (!TextUtils.isEmpty(bodyTagAttributes)) {
            html.append("<body ").append(bodyTagAttributes).append(">");
        } else {
            html.append("<body>");
        }
        // User text is HTML-escaped before the newline conversion so typed markup shows literally;
        // for example "a<b\nc" becomes "a&lt;b<br>c". Each block ends with its own <br>.
        if (!TextUtils.isEmpty(newMsgContent)) {
            String newContentHtml = TextUtils.htmlEncode(newMsgContent);
            String newMsgHtml = newlinePattern.matcher(newContentHtml).replaceAll("<br>");
            html.append(newMsgHtml);
            html.append("<br>");
        }
        // The query gets a leading <br>, which leaves a blank line between it and the new text.
        if (!TextUtils.isEmpty(query)) {
            html.append("<br>");
            String queryContentHtml = TextUtils.htmlEncode(query);
            String queryHtml = newlinePattern.matcher(queryContentHtml).replaceAll("<br>");
            html.append(queryHtml);
            html.append("<br>");
        }

        if (lightMailFooter) {
            html.append("<br>");
            html.append(sentWithHtmlFooter);
            html.append("<br>");
        }

        // Quoting comes after the footer, so the footer sits above the quoted original.
        if (reply || forward) {
            appendQuotedOriginal(html, replyTo, to, cc, clientMessagePostTime, subject, origSubject,
                    origMessageBodyForHtml, attachmentFileNames);
        }
        html.append("</body>").append("</html>");
        return html.toString();
    }

    /**
     * Appends a blockquote holding the original's header lines, escaped with newlines turned into
     * <br> and set on a grey background when non-empty. It then adds the original's inner body
     * markup and, when any names are present, a labelled attachment list. The div and blockquote
     * opened here are closed before returning, so the caller's builder stays balanced.
     */
    public static void appendQuotedOriginal(StringBuilder htmlSb,
                                            List<MailAddress> replyTo, List<MailAddress> to, List<MailAddress> cc,
                                            long clientMsgPostTime, String subject, String origSubject,
                                            String origMessageBodyForHtml, List<String> attachmentFileNames) {
        htmlSb.append("<div class=\"gmail_quote\">");
        htmlSb.append("<blockquote class=\"gmail_quote\" " +
                "style=\"margin: 0pt 0pt 0pt 0.8ex; border-left: 1px solid rgb(204, 204, 204); padding-left: 1ex;\">");
        String origMessageInfoHtml = TextUtils.htmlEncode(buildOriginalHeader(replyTo, to, cc,
                clientMsgPostTime, subject, origSubject));
        origMessageInfoHtml = newlinePattern.matcher(origMessageInfoHtml).replaceAll("<br>");
        if (!TextUtils.isEmpty(origMessageInfoHtml)) {
            origMessageInfoHtml = "<div style=\"background:#E5E5E5\">" + origMessageInfoHtml + "</div>";
        }
        htmlSb.append(origMessageInfoHtml);
        htmlSb.append("<br>");
        // The original body is inserted as markup without escaping because it is already HTML;
        // only the content inside its body tag is taken.
        htmlSb.append(HtmlUtils.getBodyContent(origMessageBodyForHtml));
        String attachmentMetaJson = buildAttachmentList(attachmentFileNames);
        if (!TextUtils.isEmpty(attachmentMetaJson)) {
            htmlSb.append("<br>").append("<br>").append(appContext.getString(R.string.message_build_attachment))
                    .append("<br>").append(attachmentMetaJson);
        }
        htmlSb.append("</blockquote>");
        htmlSb.append("</div>");
    }

    /**
     * Plain-text counterpart of buildHtmlBody with the same ordering and no escaping. For replies
     * and forwards, the header from buildOriginalHeader precedes the raw original text.
     */
    public static String buildPlainTextBody(String newMsgContent, String query, boolean lightMailFooter,
                                            MailRelativeType relativeType, List<MailAddress> replyTo,
                                            List<MailAddress> to, List<MailAddress> cc, long clientMessagePostTime,
                                            String subject, String origMessageBodyForPlainText) {

        if (newMsgContent == null) {
            newMsgContent = "";
        }
        if (subject == null) {
            subject = "";
        }
        if (origMessageBodyForPlainText == null) {
            origMessageBodyForPlainText = "";
        }

        boolean reply = false;
        boolean forward = false;
        if (relativeType != null) {
            if (relativeType.equals(MailRelativeType.FORWARD_MAIL)) {
                forward = true;
            } else if (relativeType.equals(MailRelativeType.REPLY_MAIL)) {
                reply = true;
            }

        }

        StringBuilder plainText = new StringBuilder();
        if (!TextUtils.isEmpty(newMsgContent)) {
            plainText.append(newMsgContent);
            plainText.append("\n");
        }
        if (!TextUtils.isEmpty(query)) {
            plainText.append("\n");
            plainText.append(query);
            plainText.append("\n");
        }

        if (lightMailFooter) {
            plainText.append("\n");
            plainText.append(sentWithTextFooter);
            plainText.append("\n");
        }
        // This newline is written even when no block came before it, so the result always contains
        // at least one line break.
        plainText.append("\n");

        if (reply || forward) {
            // Passing null as origSubject leaves the subject-line decision to how
            // MailUtils.isSubjectPrefixOf treats a null second argument.
            plainText.append(buildOriginalHeader(replyTo, to, cc, clientMessagePostTime, subject, null));
            plainText.append("\n");
            plainText.append(origMessageBodyForPlainText);
        }

        return plainText.toString();
    }

    /**
     * Lists the non-empty names as escaped "* name" lines joined by <br>. Example: ["a.pdf",
     * "b&c.txt"] gives "* a.pdf<br>* b&amp;c.txt".
     */
    private static String buildAttachmentList(List<String> fileIds) {
        String list;
        // Null input, or a list of only empty names, gives "", which appendQuotedOriginal treats
        // as having no attachment section.
        if (fileIds == null) {
            list = "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (String fileName : fileIds) {
                if (!TextUtils.isEmpty(fileName)) {
                    sb.append("* ").append(TextUtils.htmlEncode(fileName)).append("<br>");
                }
            }
            list = sb.toString().replaceFirst("<br>$", "");
        }
        return list;
    }


    /**
     * Builds newline-terminated label lines for the sender (taken from replyTo), To and Cc, each
     * only when its list formats to non-empty text. A date line always follows. The subject line
     * comes last and is added unless MailUtils.isSubjectPrefixOf(subject, origSubject) holds.
     */
    private static String buildOriginalHeader(List<MailAddress> replyTo, List<MailAddress> to, List<MailAddress> cc,
                                              long receivedTime, String subject, String origSubject) {
        StringBuilder sb = new StringBuilder();
        String from = formatAddresses(replyTo);
        if (!TextUtils.isEmpty(from)) {
            sb.append(appContext.getString(R.string.message_build_sender));
            sb.append(from);
            sb.append("\n");
        }
        String toStr = formatAddresses(to);
        if (!TextUtils.isEmpty(toStr)) {
            sb.append(appContext.getString(R.string.message_build_to));
            sb.append(toStr);
            sb.append("\n");
        }
        String ccStr = formatAddresses(cc);
        if (!TextUtils.isEmpty(ccStr)) {
            sb.append(appContext.getString(R.string.message_build_cc));
            sb.append(ccStr);
            sb.append("\n");
        }
        // receivedTime is read as epoch milliseconds and printed in the formatter's time zone.
        SimpleDateFormat sdf = englishDateFormat;
        sb.append(appContext.getString(R.string.message_build_send_date)).append(sdf.format(new Date(receivedTime)))
                .append("\n");
        if (!MailUtils.isSubjectPrefixOf(subject, origSubject)) {
            sb.append(appContext.getString(R.string.message_build_subject)).append(subject).append("\n");
        }
        return sb.toString();
    }

    /**
     * Joins addresses with "; ", preferring the display name, then <local@domain>, then the raw
     * address; null entries and entries with none of these are skipped. Example: an entry with
     * only display name D and one with local part b and domain c give "D; <b@c>".
     */
    private static String formatAddresses(List<MailAddress> addressList) {
        StringBuilder sb = new StringBuilder();
        if (addressList != null) {
            for (MailAddress address : addressList) {
                if (address != null) {
                    if (!TextUtils.isEmpty(address.getDisplayName())) {
                        sb.append(address.getDisplayName()).append("; ");
                    } else {
                        if (!TextUtils.isEmpty(address.getLocalPart()) && !TextUtils.isEmpty(address.getDomain())) {
                            sb.append("<").append(address.getLocalPart()).append("@").append(address.getDomain()).append(">").append
                                    ("; ");
                        } else if (!TextUtils.isEmpty(address.getAddress())) {
                            sb.append(address.getAddress()).append("; ");
                        }
                    }
                }
            }
            // Every appended piece ends in "; ", so whenever anything was written the last two
            // characters are removed.
            if (sb.length() > 0 && sb.charAt(sb.length() - 2) == ';') {
                sb.replace(sb.length() - 2, sb.length(), "");
            }
        }
        return sb.toString();
    }
}
