package com.syvafen.mail.helper;

/**
 * Result of QuoteStripper.splitQuotedText, read by MessageDetail: the html with the quote
 * wrapped, the plain text, the text on one line, the offset of the quote in the text and the
 * length of the reply (the quote's offset in the one-line text).
 */
public final class QuoteResult {
    public final String quotedHtml;
    public final String plainTextWrap;
    public final String plainTextNoWrap;
    public final int quotOffsetWrap;
    public final int quotOffsetNoWrap;

    public QuoteResult(String html, String text, String flatText, int quoteTextOffset, int replyLength) {
        this.quotedHtml = html;
        this.plainTextWrap = text;
        this.plainTextNoWrap = flatText;
        this.quotOffsetWrap = quoteTextOffset;
        this.quotOffsetNoWrap = replyLength;
    }
}
