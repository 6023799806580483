/*
 * Finds where quoted or forwarded text starts in an html mail body and marks it. splitQuotedText
 * parses the html with Jsoup and searches the body in document order for the first node that looks
 * like a quote start: a quote element, a forward or original-message header, or a reply header
 * followed by a wrote line. It wraps that node and everything after it in a marker div, then
 * builds plain text for the reply and quote parts. Senders matched as no-reply are not searched,
 * and a blank start followed only by blank content is ignored. The static patterns hold the
 * header, signature and sender rules.
 */
package com.syvafen.mail.helper;

import android.text.TextUtils;

import app.mail.model.MailAddress;
import app.mime.HtmlUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.internal.StringUtil;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

public final class QuoteStripper {
    /**
     * splitQuotedText finds the quote by searching the serialized html for this exact text, so the
     * wrapper's serialized open tag must read the same.
     */
    public static final String quoteDivOpenTag;
    private static final Pattern replyHeaderPattern;
    private static final Pattern wroteLinePattern;
    private static final Pattern originalMessagePattern;
    private static final Pattern forwardHeaderPattern;
    private static final Pattern blankLinePattern;
    private static final Pattern signaturePattern;
    private static final Pattern noReplyPattern;
    private static final Pattern socialNetworkSenderPattern;
    private static final Pattern automatedSenderPattern;

    public QuoteStripper() {
    }

    /**
     * Applies the same plain-text, whitespace-collapsing and trimming steps that splitQuotedText
     * uses, without removing the signature.
     */
    public static String normalizeText(String text) {
        text = HtmlUtils.toPlainText(text);
        text = HtmlUtils.collapseWhitespace(text, true);
        return text.trim();
    }

    // Wraps the quoted part of the mail in a marker div and returns the html with its plain text forms.
    public static QuoteResult splitQuotedText(String html, MailAddress sender) {
        // Stays -1 unless the marker is found, so both offsets are -1 when no quote was marked.
        int replyLength = -1;
        String resultHtml;
        int quoteOffset;
        int quoteTextOffset;
        String text;
        String flatText;
        try {
            Document doc = Jsoup.parse(html);
            // With pretty printing off, outerHtml adds no indentation or line breaks, so the plain
            // text built from it isn't changed by formatting.
            doc.outputSettings().prettyPrint(false);
            Element body = doc.body();
            Node qStart = null;
            // Mail from a no-reply sender is treated as having no quote and is left unwrapped.
            if (!isNoReplyAddress(sender)) {
                qStart = QuoteStripper.findQuoteStart(body);
            }

            // A blank start with only blank nodes after it up to the body's end would give an
            // empty quote, so it is dropped.
            if (qStart != null && QuoteStripper.hasOnlyBlankTailAfter(qStart, body)) {
                qStart = null;
            }

            if (qStart != null) {
                Node outerNode = QuoteStripper.findOutermostQuoteNode(qStart, body);
                // wrap() returns the wrapped node itself, so parent() is the new div, and
                // moveSiblingsInto then pulls every later node into it. Example: body [p reply,
                // blockquote, p footer] ends as body [p reply, div [blockquote, p footer]].
                QuoteStripper.moveSiblingsInto((Element)outerNode.wrap(QuoteStripper.quoteDivOpenTag + "</div>").parent(), body);
            }

            resultHtml = doc.outerHtml();
        } catch (Exception e) {
            // Any parse or rewrite failure falls back to the input html, which is then searched
            // for the marker like a rewritten result.
            resultHtml = html;
        }

        if (!TextUtils.isEmpty(resultHtml)) {
            // Only the first marker counts; the html is split there into its reply and quote
            // parts.
            quoteOffset = resultHtml.indexOf(QuoteStripper.quoteDivOpenTag);
        } else {
            quoteOffset = -1;
        }

        if (quoteOffset != -1) {
            String plainBefore = HtmlUtils.toPlainText(resultHtml.substring(0, quoteOffset));
            plainBefore = HtmlUtils.collapseWhitespace(plainBefore, true);
            // The signature is stripped from the reply part only, and before trimming.
            plainBefore = signaturePattern.matcher(plainBefore).replaceFirst("");
            plainBefore = plainBefore.trim();
            String plainQuoted = HtmlUtils.toPlainText(resultHtml.substring(quoteOffset));
            plainQuoted = HtmlUtils.collapseWhitespace(plainQuoted, true).trim();
            // Example: reply "Thanks" and quote "On Mon, Bob wrote: hi" give "Thanks\nOn Mon, Bob
            // wrote: hi", with replyLength and quoteTextOffset both 6, the index of the joining
            // newline.
            text = plainBefore + "\n" + plainQuoted;
            replyLength = plainBefore.length();
            // Replacing one char with one keeps flatText the same length as text, so
            // quoteTextOffset indexes both.
            flatText = text.replace('\n', ' ');
            quoteTextOffset = replyLength;
        } else {
            // Uses the input html, not resultHtml, and applies the same plain-text and signature
            // steps to the whole body.
            text = HtmlUtils.toPlainText(html);
            text = HtmlUtils.collapseWhitespace(text, true);
            text = signaturePattern.matcher(text).replaceFirst("");
            text = text.trim();
            flatText = text.replace('\n', ' ');
            quoteTextOffset = -1;
        }
        return new QuoteResult(resultHtml, text, flatText, quoteTextOffset, replyLength);
    }

    /**
     * Depth-first pre-order walk with an explicit stack. Children are pushed in reverse so the
     * leftmost is popped first, which gives document order. Only elements are descended into, and
     * a matching node is returned without looking inside it. Null means no quote start was found.
     */
    private static Node findQuoteStart(Element body) {
        Stack<Node> stack = new Stack<Node>();
        List<Node> bodyList = body.childNodes();

        int i;
        for(i = bodyList.size() - 1; i >= 0; --i) {
            stack.push(bodyList.get(i));
        }

        Node node;
        while(!stack.isEmpty()) {
            node = stack.pop();
            if (isQuoteStart(node)) {
                return node;
            }

            if (node instanceof Element) {
                bodyList = node.childNodes();

                for(i = bodyList.size() - 1; i >= 0; --i) {
                    stack.push(bodyList.get(i));
                }
            }
        }

        node = null;
        return node;
    }

    /**
     * Text nodes match by their content, and elements match by tag, id or class, or as a
     * struck-through divider. Other node types never match.
     */
    private static boolean isQuoteStart(Node node) {
        int index;
        if (node instanceof TextNode) {
            TextNode textNode = (TextNode)node;
            String text = textNode.text();
            if (forwardHeaderPattern.matcher(text).find()) {
                return true;
            }

            if (replyHeaderPattern.matcher(text).find()) {
                // siblingNodes() leaves out this node, so siblingIndex() points at the next sibling
                List<Node> siblings = textNode.siblingNodes();
                index = textNode.siblingIndex();
                // The next two siblings must both exist, at index and index + 1. Example: text "On
                // Mon, Jan 1, Bob", then a br, then text "wrote:" matches here, although no single
                // text node matches the forward header pattern.
                if (siblings.size() - index >= 2 && siblings.get(index) instanceof Element) {
                    Element nextElement = (Element)siblings.get(index);
                    if ((nextElement.tagName().equals("br") || nextElement.tagName().equals("a")) && siblings.get(index + 1) instanceof TextNode) {
                        textNode = (TextNode)siblings.get(index + 1);
                        if (wroteLinePattern.matcher(textNode.text()).find()) {
                            return true;
                        }
                    }
                }
            }
        } else if (node instanceof Element) {
            Element element = (Element)node;
            String s = element.tagName();
            String id = element.id();
            // A blockquote, or an element with one of these ids or classes, is a quote start by
            // itself.
            if (!s.equals("blockquote") && !id.equals("OLK_SRC_BODY_SECTION") && !id.equals("origbody") && !id.equals("_origMsg") && !element.hasClass("quote") && !element.hasClass("gmail_quote") && !element.hasClass("foxmail_blockquote_fromhere_element")) {
                List<Node> children = element.childNodes();
                // Otherwise, only an element with exactly three children counts: two elements
                // whose style contains line-through, around a middle node whose text matches
                // originalMessagePattern.
                if (children.size() == 3 && children.get(0) instanceof Element && children.get(2) instanceof Element && children.get(0).attr("style").contains("line-through") && children.get(2).attr("style").contains("line-through")) {
                    String middleText = "";
                    Node middle = children.get(1);
                    if (middle instanceof TextNode) {
                        middleText = ((TextNode)middle).text();
                    } else if (middle instanceof Element) {
                        middleText = ((Element)middle).text();
                    }

                    return originalMessagePattern.matcher(middleText).find();
                }

                return false;
            }

            return true;
        }

        return false;
    }

    // Climbs while the node is the first child, so the wrapper takes in the whole quoted block.
    private static Node findOutermostQuoteNode(Node node, Element container) {
        Node current;
        // The climb stops below the container so the wrapper stays inside the body. It also stops
        // at a node that isn't the first child, since wrapping its parent would take in earlier
        // content. Example: body > div > blockquote, with the blockquote first in the div, returns
        // the div.
        for(current = node; current.parent() != container && current.siblingIndex() == 0; current = current.parent()) {
        }

        return current;
    }

    /**
     * Walks from the wrapper up to, but not including, the body. At each level, per the
     * sibling-index note in isQuoteStart, the loop covers only the nodes after current and appends
     * them to the wrapper, moving them out of their old parent. The quote therefore runs to the
     * end of the body, while the wrapper's ancestors stay in place.
     */
    private static void moveSiblingsInto(Element wrapper, Element body) {
        for(Node current = wrapper; current != body; current = current.parent()) {
            int start = current.siblingIndex();
            List<Node> siblings = current.siblingNodes();

            for(int i = start; i < siblings.size(); ++i) {
                wrapper.appendChild(siblings.get(i));
            }
        }

    }

    /**
     * True only when the node itself and every node after it, at each level up to the body, is
     * blank; siblings are indexed as in moveSiblingsInto.
     */
    private static boolean hasOnlyBlankTailAfter(Node node, Element body) {
        if (!isBlankNode(node)) {
            return false;
        } else {
            Node current = node;

            Node parent;
            while(current != body) {
                parent = current.parent();
                int start = current.siblingIndex();
                List<Node> siblings = current.siblingNodes();

                for(int i = start; i < siblings.size(); ++i) {
                    if (!isBlankNode(siblings.get(i))) {
                        return false;
                    }
                }

                current = parent;
            }
            return true;
        }
    }

    private static boolean isBlankNode(Node node) {
        if (node instanceof TextNode) {
            return isBlankText((TextNode)node);
        } else {
            // Nodes that are neither text nor elements, such as comments, count as blank.
            return node instanceof Element ? isBlankElement((Element)node) : true;
        }
    }

    private static boolean isBlankText(TextNode textNode) {
        // matches() requires the whole text to consist of separators and whitespace.
        return blankLinePattern.matcher(textNode.text()).matches();
    }

    /**
     * Blank when every descendant text node is blank; elements without text, such as a br, don't
     * affect the result.
     */
    private static boolean isBlankElement(Element body) {
        Stack<Node> stack = new Stack<Node>();
        stack.push(body);

        while(!stack.isEmpty()) {
            Node node = stack.pop();
            int i;
            if (node instanceof TextNode) {
                if (!isBlankText((TextNode)node)) {
                    return false;
                }
            } else if (node instanceof Element) {
                List<Node> children = node.childNodes();

                for(i = children.size() - 1; i >= 0; --i) {
                    stack.push(children.get(i));
                }
            }
        }
        return true;
    }

    /**
     * False unless the sender has a non-empty local part and domain and the local part contains a
     * no-reply word.
     */
    private static boolean isNoReplyAddress(MailAddress sender) {
        if (sender != null && !TextUtils.isEmpty(sender.getLocalPart()) && !TextUtils.isEmpty(sender.getDomain())) {
            int start = -1;
            int end = -1;
            Matcher m = noReplyPattern.matcher(sender.getLocalPart());
            if (m.find()) {
                start = m.start();
                end = m.end();
            }

            if (start != -1 && end != -1) {
                // A local part made up of nothing but one of the no-reply words is enough, for
                // example exactly noreply.
                if (start == 0 && end == sender.getLocalPart().length()) {
                    return true;
                } else {
                    // Otherwise, the full address must also match a social-site or
                    // automated-sender fragment. Example: a local part service-noreply passes
                    // because the automated list contains service, while a plain info local part
                    // already failed the no-reply check.
                    String address = sender.getLocalPart() + "@" + sender.getDomain();
                    Matcher m2 = socialNetworkSenderPattern.matcher(address);
                    if (m2.find()) {
                        return true;
                    } else {
                        Matcher m3 = automatedSenderPattern.matcher(address);
                        return m3.find();
                    }
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    static {
        quoteDivOpenTag = String.format("<div class=\"%s\">", "light_mail_quotation");
        // This pattern only counts when followed by br or a and then a
        // text node matching wroteLinePattern.
        replyHeaderPattern = Pattern.compile("^(在|on)[^\n]*", Pattern.CASE_INSENSITIVE);
        // Searched with find() in the text node that follows the br or a after a reply header.
        wroteLinePattern = Pattern.compile("[^\n]*(写道|wrote:)", Pattern.CASE_INSENSITIVE);
        // Searched with find() in the middle child of a struck-through three-child element.
        originalMessagePattern = Pattern.compile("原始邮件|Original", Pattern.CASE_INSENSITIVE);
        // The alternatives are joined with | and compiled with flag 2 (Pattern.CASE_INSENSITIVE)
        // but not MULTILINE, so ^ and $ anchor to the whole text node. The unanchored
        // alternatives, such as the one ending in wrote, may match anywhere in it, and ---* needs
        // at least two hyphens.
        forwardHeaderPattern = Pattern.compile(StringUtil.join(Arrays.asList(
            "^\\s*---*[\\p{Z}\\s]*原始邮件[\\p{Z}\\s]*---*\\s*$",
            "^\\s*---*[\\p{Z}\\s]*Original[\\p{Z}\\s]*---*\\s*$",
            "^\\s*---*[\\p{Z}\\s]*Original message[\\p{Z}\\s]*---*\\s*$",
            "^\\s*---*[\\p{Z}\\s]*转发的邮件[\\p{Z}\\s]*---*\\s*$",
            "^\\s*---*[\\p{Z}\\s]*原邮件信息[\\p{Z}\\s]*---*\\s*$",
            "^\\s*---*[\\p{Z}\\s]*转发邮件信息[\\p{Z}\\s]*---*\\s*$",
            "^[\\p{Z}\\s]*Forwarded Message:?[\\p{Z}\\s]*$",
            "^[\\p{Z}\\s]*Original message:?[\\p{Z}\\s]*$",
            "(on|at)[^,]+,.+wrote:?",
            "On[^,]+,.+ \\| From",
            "^在[^\n]*(?:编写|写道)",
            "^(以下是)?转发的邮件.{0,2}$",
            "^.* <.+@.+>编写：$"), "|"), 2);
        // \p{Z} adds Unicode space separators such as the no-break space, which \s alone doesn't
        // match in Java by default.
        blankLinePattern = Pattern.compile("^[\\p{Z}\\s]*$");
        // Each alternative starts with a line break and ends at $, without MULTILINE, so
        // replaceFirst removes a known sign-off only when it is the text's last line.
        signaturePattern = Pattern.compile(StringUtil.join(Arrays.asList(
                "\\nSent\\swith\\sLightMail$",
                "\\nSent\\swith\\sLightMail-B$",
                "\\n已使用\\sSparrow$",
                "\\n已使用\\sSparrow\\s发送$",
                "\\n发自\\s轻邮iPhone版$",
                "\\n发自我的iPhone$",
                "\\n发自我的\\siPhone$",
                "\\nSent\\swith\\sSeed\\sMail$"), "|"), 2);
        // Matched with find(), so it may occur anywhere in the local part.
        noReplyPattern = Pattern.compile("noreply|no_reply|no-reply", Pattern.CASE_INSENSITIVE);
        // Matched with find() against the whole address, so each fragment may match anywhere in
        // it; consulted only after a no-reply word was found.
        socialNetworkSenderPattern = Pattern.compile("linkedin|twitter|facebook|plus\\.google|spring\\.me|habbo|vkontakte|taggedmail|accounts\\.google|netlogmail|flixstermail|email\\.classmates|sonicomail|mx\\.plaxo|odnoklassniki|flickr|wwwemail\\.weeworld|last\\.fm|my|space|myheritage|mixi\\.jp|cyworld|gaiaonline|deviantart|skyrock|weheartit|stumblemail|foursquare|fotolog|friendsreunited|livejournal|studivz|@geni|mail\\.goodreads|tuenti|busuu|@xing|nasza-klasa|hyves|whereareyounow|soundcloudmail|australia\\.care2|t\\.caringbridge|delicious|opendiaryplus|email\\.livemocha|service@trombi|weread-mailer|iwiw\\.hu|admin\\.ibibo|43things|@ravelry|mocospace|no-reply@jiepangmail|couchsurfing|@itsmy|mailer\\.etoro|kiwibox|dxy\\.cn|getglue|vampirefreaks|fotki\\.com|englishbaby|travbuddy|nexopia|librarything|cafemom\\.com|notify\\.fetlifemail|fubar\\.com|zoo\\.gr|faces\\.com|irc-galleria|admin@ryze\\.com|reverbnation|mymfb\\.com|cross.tv|skoob.com.br|indabamusic|hospitalityclub\\.org|partyflock|travellerspoint|gamerdna|filmaffinity|laibhaari|academia\\.edu|faceparty|@mubi\\.com|info@hr\\.com|hedda\\.user\\.lysator\\.liu|cozycot\\.com|patientslikeme|support@gays\\.com|blogster|wiser\\.org|writeaprisoner|zooppa|touchtalent|fuelmyblog|dol2day@dolnow|hubculture|ngopost\\.org|admin@notify\\.vk", 2);
        automatedSenderPattern = Pattern.compile("news|reply|customer|feedback|support|market|info|notification|ebay|linkedin|deliver|subscription|service|mailer|twitter|pinterest|booking\\.com|leumi-card|nytimes|boxteam|businessinsider|everestgear|ebookers|reminder|itunes|-update|justdeals|sportsauthority|sysmail|amazon|report@|hello@|maillist|ynet\\.co|appannie|alert|deals|publisher|online|buy|reuters|ups\\.|@about|membership|^mail@|bmw\\.de|stiftung-warentest|overblog|inscription|register|community|scout24|aolmember|admin@|facebookmail|otherinbox|rakuten|bounces|skydrive|insideapple|promotion@|bounce|communication|corporate|getpocket|@yad2|automated|auto-contact|moltoapp|clalit\\.org|remind@|alibaba|@quora.com", 2);
    }
}
