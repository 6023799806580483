package com.syvafen.mail.helper;

/**
 * Result of QuoteStripper.splitQuotedText. The field names are the ones MessageDetail reads:
 * quotedHeader holds the html with the quote wrapped, quotedBody the plain text, signature the
 * text on one line, quotedBodyCursor the offset of the quote in the text and signatureCursor the
 * length of the reply.
 */
public final class QuoteResult {
    public final String quotedHeader;
    public final String quotedBody;
    public final String signature;
    public final int quotedBodyCursor;
    public final int signatureCursor;

    public QuoteResult(String html, String text, String flatText, int quoteTextOffset, int replyLength) {
        this.quotedHeader = html;
        this.quotedBody = text;
        this.signature = flatText;
        this.quotedBodyCursor = quoteTextOffset;
        this.signatureCursor = replyLength;
    }
}
