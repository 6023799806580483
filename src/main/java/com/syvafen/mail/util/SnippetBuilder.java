/*
 * Derives a short list-preview snippet from a mail's plain text and measures it in display width:
 * a character above code 255 counts 1, any other counts 0.5, against a limit of 20. buildSnippet
 * is the entry point: it examines the first line and prefers a #title#. Otherwise it keeps the
 * line whole, or cuts it at the first sentence end and then at a bracket, punctuation mark or
 * Latin word boundary, adding an ellipsis where needed. It returns two strings: the snippet, and
 * the text left for the body preview. Bracket pairing is tracked on a stack of indices into the
 * two bracket lists.
 */
package com.syvafen.mail.util;

import app.folder.AttachmentItem;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.jsoup.internal.StringUtil;

/** 邮件摘要文本构造器 */
public class SnippetBuilder {

    // 左括号与右括号按下标一一对应
    private static final String brackets =
            "(\uff08\u300a\u3008\u3014\uff3b\u3010\uff5b{\u3016\u300c\u300e\u201c\u2018[<'\"";
    /**
     * The plain ASCII single and double quotes sit at the same index in both lists, so in the
     * balance check a repeated quote closes the one before it.
     */
    private static final String counterpartBrackets =
            ")\uff09\u300b\u3009\u3015\uff3d\u3011\uff5d}\u3017\u300d\u300f\u201d\u2019]>'\"";

    /**
     * Returns {snippet, body text}. Any exception, such as a null content, or a null sender list
     * when content is blank, is swallowed and yields an empty snippet with the original content.
     */
    public static String[] buildSnippet(String content, List<AttachmentItem> senders) {
        try {
            // Whitespace-only content gives the joined sender labels as the snippet, or two empty
            // strings when the list is empty.
            if (content.trim().length() == 0) {
                if (senders.size() > 0) {
                    return new String[]{joinSenders(senders), ""};
                } else {
                    return new String[]{"", ""};
                }
            }
            String fl = firstLine(content).trim();
            // A blank first line in non-blank content means a newline exists, so indexOf is not -1
            // here. The snippet comes from the first non-blank line, and the body is everything
            // after the first newline, including that line; e.g. "  \nhello\nworld" gives
            // {"hello", "hello\nworld"}.
            if (fl.length() == 0) {
                String snippetText = shortenText(firstLine(content.trim()).trim(),
                        20.0F);
                return new String[]{snippetText, content.substring(content.indexOf('\n') + 1, content.length())};
            } else if (fl.length() > 0 && textWidth(fl) <= 20.0F) {
                String[] texts = new String[2];
                // 判断搜取到的标题是否可以作为摘要，以及摘要延伸方向
                String snippetText = extractTitle(fl, 20.0F);
                if (snippetText != null) {
                    texts[0] = snippetText;
                    texts[1] = content;
                } else {
                    // Without a title, the text after the first newline becomes the body; when
                    // that remainder is blank and there are no senders, the line goes through
                    // shortenText and the whole content is kept as the body.
                    int firstNewLine = content.indexOf('\n');
                    String text = "";
                    if (firstNewLine != -1 && firstNewLine != content.length() - 1) {
                        text = content.substring(firstNewLine + 1, content.length());
                    }
                    if (text.trim().length() > 0) {
                        texts[0] = fl;
                        texts[1] = text;
                    } else if (senders.size() > 0) { // 首行之后没有内容但有发件人时，直接以首行作摘要
                        texts[0] = fl;
                        texts[1] = text;
                    } else {
                        texts[0] = shortenText(fl, 20.0F);
                        texts[1] = content;
                    }
                }
                return texts;
            } else {
                // 首行超过最大宽度时作缩略处理
                return new String[]{shortenText(fl, 20.0F), content};
            }
        } catch (Exception e) {
            return new String[]{"", content};
        }
    }

    /**
     * Skips null items and empty labels, then joins the labels with commas; beyond 20 units it
     * keeps the widest prefix that fits and appends "...", e.g. 50 ASCII characters of names
     * become the first 40 plus "...".
     */
    private static String joinSenders(List<AttachmentItem> senders) {
        List<String> senderList = new ArrayList<String>();
        for (AttachmentItem sender : senders) {
            if (sender == null) {
                continue;
            }
            // 类型为 2 时取远程附件的文件名，否则取名称
            if (2 == sender.kind) {
                if (!TextUtils.isEmpty(sender.messageInfo.getFileName())) {
                    senderList.add(sender.messageInfo.getFileName());
                }
            } else {
                if (!TextUtils.isEmpty(sender.name)) {
                    senderList.add(sender.name);
                }
            }
        }

        String resultText = StringUtil.join(senderList, ",");
        if (textWidth(resultText) > 20.0F) {
            return truncateToWidth(resultText, 20.0F) + "...";
        } else {
            return resultText;
        }
    }

    /**
     * Sums charWidth over the string, with null or empty giving 0; e.g. "ab" plus one character
     * above code 255 measures 0.5 + 0.5 + 1 = 2, so 20 units hold 20 wide characters or 40 Latin
     * ones.
     */
    private static float textWidth(String str) {
        float len = 0;
        if (!TextUtils.isEmpty(str)) {
            for (int i = 0; i < str.length(); i++) {
                len += charWidth(str.charAt(i));
            }
        }
        return len;
    }

    private static float charWidth(char c) {
        return (c > 255) ? (float) 1 : (float) 0.5;
    }

    /**
     * Returns the text before the first '\n', or the whole string when there is none; a '\r'
     * before the newline stays.
     */
    private static String firstLine(String content) {
        String firstLineText = content;
        int newLineIndex = firstLineText.indexOf('\n');
        if (newLineIndex != -1) {
            firstLineText = firstLineText.substring(0, newLineIndex);
        }
        return firstLineText;
    }

    /**
     * Returns the longest prefix whose width stays within wid, stopping before the first character
     * that would push the total over it. E.g. 41 ASCII characters at wid 20 reach exactly 20 after
     * 40, the 41st makes 20.5, so 40 are kept. Null or empty input gives "".
     */
    private static String truncateToWidth(String str, float wid) {
        if (!TextUtils.isEmpty(str)) {
            int i;
            float len = 0;
            float w = 0;
            for (i = 0; i < str.length(); i++) {
                w = charWidth(str.charAt(i));
                len += w;
                if (len > wid) {
                    break;
                }
            }
            return str.substring(0, i);
        } else {
            return "";
        }
    }

    /**
     * 缩略摘要：优先取#标题#，否则取首句；超过最大宽度时在括号、标点或英文单词边界处截断，并按需补省略号。
     */
    private static String shortenText(String text, float width) {
        String result = extractTitle(text, width);
        if (result == null) {
            result = truncateWithEllipsis(trimAtSentenceEnd(text), width);
        }
        return result;
    }

    /**
     * Returns the trimmed text between a leading '#' and the next '#', shortened to width. It
     * gives null when the text does not start with '#', has no second '#', or the title is blank;
     * e.g. "#Weekly# rest" gives "Weekly". text must be non-empty, since charAt(0) throws on "".
     */
    private static String extractTitle(String text, float width) {
        if (text.charAt(0) == '#') {
            int index = text.indexOf('#', 1);
            if (index != -1) {
                String title = text.substring(1, index).trim();
                if (title.length() > 0) {
					title = truncateWithEllipsis(title, width);
                    return title;
                }
            }
        }
        return null;
    }

    /** 去除句号之后内容 */
    private static String trimAtSentenceEnd(String text) {
        // Cuts before the first listed mark that follows some other character, so leading marks
        // are kept. A mark with digits on both sides (spaces ignored) counts as ordinary text:
        // "Price 3.5 now. Later" becomes "Price 3.5 now", and "...Hi! there" becomes "...Hi".
        String trimedText = text;

        boolean checkNext = false;
        int punctuationInd = -1;
        char c = 0;
        String puncitonList = "。..:：;；!！~〜/?？";
        for (int i = 0; i < trimedText.length(); i++) {
            c = trimedText.charAt(i);
            if (puncitonList.indexOf(c) != -1 && !isBetweenDigits(trimedText, i)) {
                if (checkNext) {
                    punctuationInd = i;
                    break;
                }
            } else {
                checkNext = true;
            }
        }
        if (punctuationInd != -1) {
            // 取到标点符号前内容
            trimedText = trimedText.substring(0, punctuationInd);
        }
        return trimedText;
    }

    /**
     * True only when the nearest non-whitespace characters on both sides of position are digits:
     * the colon in "10 : 30" qualifies, the one in "a:1" does not, and position 0 never does.
     */
    private static boolean isBetweenDigits(String text, int position) {
        boolean preDigit = false;
        boolean subDigit = false;
        for (int i = position - 1; i >= 0; i--) {
            if (Character.isWhitespace(text.charAt(i))) {
                continue;
            } else if (Character.isDigit(text.charAt(i))) {
                preDigit = true;
                break;
            } else {
                return false;
            }
        }
        if (preDigit) {
            for (int i = position + 1; i < text.length(); i++) {
                if (Character.isWhitespace(text.charAt(i))) {
                    continue;
                } else if (Character.isDigit(text.charAt(i))) {
                    subDigit = true;
                    break;
                } else {
                    return false;
                }
            }
        }
        return subDigit;
    }

    /** 超出指定宽度后添加省略号 */
    private static String truncateWithEllipsis(String text, float width) {
        // Text that fits is returned unchanged; otherwise the text is cut to width and the cut is
        // scanned backwards for the last break character, which decides whether the ellipsis is
        // added and where.
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        String truncatedText = text;
        if (textWidth(text) > width) {
            String currentText = truncateToWidth(text, width);
            truncatedText = currentText + "...";
            char lastChar;
            // isLetterBoundary can read i + 1, because here the cut is strictly shorter than text.
            // A bracket or punctuation mark at index 0 is not used as a break; when nothing
            // breaks, the cut plus "..." set above stands.
            for (int i = currentText.length() - 1; i >= 0; i--) {
                lastChar = text.charAt(i);
                if (brackets.indexOf(lastChar) != -1 || counterpartBrackets.indexOf(lastChar) != -1) {
                    if (i != 0) {
                        // 如果该括号与之前的左括号闭合，则保留该括号
                        if (checkBracketBalance(text.substring(0, i), lastChar).second) {
                            truncatedText = text.substring(0, i + 1) + "...";
                        } else {
                            truncatedText = text.substring(0, i) + "...";
                        }
                        break;
                    }
                } else if ("#。..;；!！~〜/?？，, ".indexOf(lastChar) != -1) {
                    // E.g. 38 letters followed by " hello": the cut is the letters, the space and
                    // "h"; "h" and "e" are both Latin, so the scan moves on to the space, and with
                    // no open bracket the result is the 38 letters with no ellipsis.
                    if (i != 0) {
                        // 切掉标点符号，之前的括号都已闭合时不补省略号
                        if (checkBracketBalance(text.substring(0, i), lastChar).first) {
                            truncatedText = text.substring(0, i);
                        } else {
                            truncatedText = text.substring(0, i) + "...";
                        }
                        break;
                    }
                } else if (isLetterBoundary(i, text)) {
                    // 在英文单词边界处截断
                    truncatedText = text.substring(0, i + 1) + "...";
                    break;
                }
            }
        }

        return truncatedText;
    }

    /**
     * first：加上 bracket 后括号是否全部闭合；second：bracket 是否闭合了最内层的左括号
     */
    private static Pair<Boolean, Boolean> checkBracketBalance(String text, char bracket) {
        // A closer pops only when it matches the opener on top; unmatched closers are ignored and
        // openers are pushed. When text alone leaves nothing open, bracket is not examined and the
        // result is (true, false); e.g. "a(b" with ')' gives (true, true).
        Stack<Integer> brackets = new Stack<Integer>();
        int bracketInd = -1;
        char c;
        for (int i = 0; i < text.length(); i++) {
            c = text.charAt(i);
            bracketInd = SnippetBuilder.counterpartBrackets.indexOf(c);
            // The closer test runs first, so a quote listed on both sides closes an open quote
            // instead of being pushed again.
            if (bracketInd != -1 && !brackets.empty() && brackets.peek() == bracketInd) {
                brackets.pop();
                continue;
            }
            bracketInd = SnippetBuilder.brackets.indexOf(c);
            if (bracketInd != -1) {
                brackets.push(bracketInd);
            }
        }
        if (brackets.isEmpty()) {
            return new Pair<Boolean, Boolean>(true, false);
        } else {
            boolean isClose = false;
            bracketInd = SnippetBuilder.counterpartBrackets.indexOf(bracket);
            if (bracketInd != -1 && brackets.peek() == bracketInd) {
                brackets.pop();
                isClose = true;
            }
            if (brackets.isEmpty()) {
                return new Pair<Boolean, Boolean>(true, isClose);
            } else {
                return new Pair<Boolean, Boolean>(false, isClose);
            }
        }
    }

    /**
     * Reads text at index + 1, so index must be below the last position; true when exactly one of
     * the two characters is an ASCII letter, e.g. "a" then a space, or a digit then "b".
     */
    private static boolean isLetterBoundary(int index, String text) {
        boolean isLatinLetter = isLatinLetter(text.charAt(index));
        boolean isNextLatinLetter = isLatinLetter(text.charAt(index + 1));
        if (isLatinLetter != isNextLatinLetter) { // 如果两个字符分属于英文和非英文则表示是单词边界
            return true;
        }
        return false;
    }

    /**
     * ASCII A-Z and a-z only; accented letters, digits and wide characters count as non-Latin.
     */
    private static boolean isLatinLetter(char ch) {
        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
            return true;
        } else {
            return false;
        }
    }
}
