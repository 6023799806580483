package app.mime;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTML text parsing utility class
 * 
 */
public class HtmlUtils {
    
    /**
     * Whitespace is required after "html", so a bare "<html>" does not match and
     * getHtmlTagAttributes returns "".
     */
    private static final Pattern HTML_TAG_PATTERN =
        Pattern.compile("<\\s*html\\s+",
                        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    
    /**
     * As with the html pattern, a bare "<body>" does not match.
     */
    private static final Pattern BODY_TAG_PATTERN =
        Pattern.compile("<\\s*body\\s+",
                        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    
    /**
     * Needs an html tag with attributes after the doctype. Example: "<!DOCTYPE html><html
     * lang=\"en\">" gives group 1 "html", while "<!DOCTYPE html><html>" does not match.
     */
    private static final Pattern DOCTYPE_BLOCK_PATTERN =
        Pattern.compile("(?:<\\s*!DOCTYPE\\s+)(.*)(?:>.*<\\s*html\\s+)",
                        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * The group is greedy, so it spans from the first opening body tag to the last closing one.
     * DOTALL lets it cross lines.
     */
    private static final Pattern BODY_TAG_CONTENT_PATTERN =
        Pattern.compile("(?:<\\s*body[^>]*>)(.*)(?:<\\s*/\\s*body\\s*>)",
                        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static final Pattern HEAD_TAG_CONTENT_PATTERN =
        Pattern.compile("(?:<\\s*head[^>]*>)(.*)(?:<\\s*/\\s*head\\s*>)",
                        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    
    // Object replacement character (U+FFFC).
    private static final char UNICODE_REPLACEMENT_CHARACTER = 0xfffc;

    /**
     * Turn HTML text into an approximate "plain text" version of the same.
     * Block tags are turned into newlines and the contents of style, script
     * and title tags are dropped.
     * @param html The HTML string
     * @return the formatted plain text string
     */
    public static String toPlainText(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        // HiddenSpanTagHandler drops style, script and title content and inserts newlines for
        // block tags.
        Spanned readable = Html.fromHtml(html, null, new HiddenSpanTagHandler());
        // Replace the object marker and no-break space characters with a standard ASCII space.
        return readable.toString()
                // Remove \ufffc (OBJECT MARKER)
                .replace(UNICODE_REPLACEMENT_CHARACTER, ' ')
                // Remove \u00a0 (NO-BREAK SPACE)
                .replace('\u00a0', ' ');
    }

    /**
     * Get attributes string from html script, e.g. &lt;html ...attribute... &gt;content...&lt;/html&gt;
     * @param html The original HTML string.
     * @return The attributes of the tag. Return empty string if not found.
     */
    public static String getHtmlTagAttributes(String html) {
        String attributes = "";
        // Unlike the doctype, head and body getters, this has no empty check, so a null html
        // throws.
        Matcher m = HTML_TAG_PATTERN.matcher(html);
        if (m.find()) {
            int s = m.end();
            // The first '>' after the tag name ends the attributes. Example: "<html lang=\"en\" >"
            // gives "lang=\"en\"".
            int e = html.indexOf('>', s);
            if (e >= 0) {
                attributes = html.substring(s, e).trim();
            }
        }
        return attributes;
    }
    
    /**
     * Get attributes string from html script, e.g. &lt;body ...attribute... &gt;content...&lt;/body&gt;
     * @param html The original HTML string.
     * @return The attributes of the tag. Return empty string if not found.
     */
    public static String getBodyTagAttributes(String html) {
        String attributes = "";
        Matcher m = BODY_TAG_PATTERN.matcher(html);
        if (m.find()) {
            int s = m.end();
            int e = html.indexOf('>', s);
            if (e >= 0) {
                attributes = html.substring(s, e).trim();
            }
        }
        return attributes;
    }

    /**
     * Get doctype content from html script, e.g. &lt;!DOCTYPE ...content... html&gt;&lt;html&gt;content...&lt;/html&gt;
     * @param htmlText The original HTML string.
     * @return The doctype content of the tag. Return empty string if not found.
     */
    public static String getDoctypeContent(String htmlText) {
        String attributes = "";
        if (!TextUtils.isEmpty(htmlText)) {
            Matcher matcher = DOCTYPE_BLOCK_PATTERN.matcher(htmlText);
            if (matcher.find()) {
                attributes = matcher.group(1);
            }
        }
        return attributes;
    }

    /**
     * Get HTML inner content of <body></body>.
     *
     * @param htmlText The input HTML content.
     * @return The inner content of the <body></body> tags, or the input itself if there are none.
     */
    public static String getBodyContent(String htmlText) {
        if (TextUtils.isEmpty(htmlText)) {
            return "";
        }
        Matcher matcher = BODY_TAG_CONTENT_PATTERN.matcher(htmlText);
        // When there are no body tags, a fragment is returned unchanged rather than as "".
        return matcher.find() ? matcher.group(1) : htmlText;
    }

    /**
     * Get HTML inner content of <head></head>.
     * @param htmlText The input HTML content.
     * @return The inner content of the <head></head> tags.
     */
    public static String getHeadContent(String htmlText) {
        String headContent = "";
        if (!TextUtils.isEmpty(htmlText)) {
            Matcher matcher = HEAD_TAG_CONTENT_PATTERN.matcher(htmlText);
            if (matcher.find()) {
                headContent = matcher.group(1);
            }
        }
        return headContent;
    }

    /**
     * Combine elements to a HTML string.
     *
     * @param doctype The doctype content.
     * @param htmlAttributes The attributes of the HTML tag.
     * @param headContent The head content.
     * @param bodyContent The inner content of the <body></body> tags.
     * @param bodyAttributes The attributes of the body tag.
     * @return The combined HTML string
     */
    public static String buildHtmlDocument(String doctype,
                                                 String htmlAttributes,
                                                 String headContent,
                                                 String bodyContent,
                                                 String bodyAttributes) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(doctype)) {
            // Writing the doctype back this way reverses getDoctypeContent. Example: "html"
            // becomes "<!DOCTYPE html>".
            sb.append("<!DOCTYPE ").append(doctype).append(">");
        }
        // htmlAttributes and bodyAttributes must be non-null because trim runs before the empty
        // check. A null head or body content is appended as the text "null".
        if (!TextUtils.isEmpty(htmlAttributes.trim())) {
            sb.append("<html " + htmlAttributes.trim() + ">");
        } else {
            sb.append("<html>");
        }
        sb.append("<head>");
        sb.append(headContent);
        sb.append("</head>");
        if (!TextUtils.isEmpty(bodyAttributes.trim())) {
            sb.append("<body " + bodyAttributes.trim() + ">");
        } else {
            sb.append("<body>");
        }
        sb.append(bodyContent);
        sb.append("</body>");
        sb.append("</html>");

        return sb.toString();
    }

    /**
     * Reduce runs of multiple whitespace characters and newlines in the input.
     * @param input The input string
     * @param isHtml If true, newlines are kept (a run of them collapses into one);
     * otherwise they are treated as normal spaces.
     * @return The whitespace-collapsed string
     */
    public static String collapseWhitespace(String input, boolean isHtml) {
        // Example: "  a \t b \n\n c " gives "a b\nc" with isHtml true and "a b c" with isHtml
        // false. Null or empty input gives "".
        if (TextUtils.isEmpty(input)) {
            return "";
        }

        // Generate an output string of the same length as our input.
        int inputLength = input.length();
        int outputIndex = 0;
        // Each input char writes at most one output char, so a buffer of the input length is
        // always enough.
        char[] outputBuffer = new char[inputLength];

        // Walk through the input text.
        char currentChar = ' ';
        // currentChar starts as ' ', so leading whitespace is never written.
        for (int inputIndex = 0; inputIndex < inputLength
                && outputIndex < inputLength; inputIndex++) {

            // Character.isWhitespace is false for the no-break space (160), so that character is
            // tested separately below.
            char ch = input.charAt(inputIndex);

            // Check for a whitespace char
            if (Character.isWhitespace(ch) || ch == 160) {
                if (isHtml && (ch == '\n')) {
                    // Newlines are kept: a run of newlines collapses into one,
                    // and a space written just before a newline is dropped.

                    if (currentChar == '\n') {
                        // Another newline after a newline (with optional
                        // whitespaces between them) is skipped.
                        ch = currentChar;
                    } else {
                        // Example: "a \n" is written as "a\n".
                        if (currentChar == ' ' && outputIndex > 0) {
                            // If a single whitespace character had been
                            // written before this newline, remove it.
                            --outputIndex;
                        }

                        outputBuffer[outputIndex++] = ch;
                    }
                } else if (currentChar == ' ') {
                    // The previous character was whitespace. We shouldn't
                    // write out another space.
                    ch = currentChar;
                } else if(isHtml && currentChar == '\n') {
                    // If the previous character is a newline. Do not add a
                    // space to the output string. (This prevents spaces after a
                    // line separator)
                    ch = currentChar;
                } else {
                    // Tabs, carriage returns, no-break spaces and, when isHtml is false, newlines
                    // all become one ' '.
                    ch = ' ';
                    // The previous char isn't whitespace, so any whitespace
                    // is written out as a single space.
                    outputBuffer[outputIndex++] = ch;
                }
            } else {
                // no special handling required, this is a normal character; write
                // it out.
                outputBuffer[outputIndex++] = ch;
            }

            // Keep a temporary copy of this character
            currentChar = ch;
        }

        // Only a trailing space is trimmed. In HTML mode a trailing newline is kept.
        if (outputIndex > 0 && currentChar == ' ') {
            // The last character was whitespace.
            --outputIndex; // Erase the last whitespace char.
        }

        // Generate a string from the array of chars.
        return new String(outputBuffer, 0, outputIndex);
    }

}
