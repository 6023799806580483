/*
 * Options for MailContentLoader: viewport width for the template, whether quotes start expanded,
 * whether inline images are resolved, and optional original-message header info for a quoted
 * block.
 */
package com.syvafen.mail.helper;

public class MailContentOptions {
    /**
     * Written into the template's %defaultViewportWidth% placeholder; only positive values are
     * accepted.
     */
    int defaultViewportWidth;
    public boolean expandQuoteByDefault;
    public boolean inlineImagesEnabled;
    public MailHeaderInfo headerInfo;
    /**
     * buildHtml builds the quoted block only when this is true and headerInfo is non-null.
     */
    public boolean hasHeaderInfo;

    public MailContentOptions(int defaultViewportWidth) {
        if(defaultViewportWidth <= 0) {
            throw new IllegalArgumentException("Params error. (webViewWidthInDp <= 0), (defaultFontSize <= 0)");
        }


        this.defaultViewportWidth = defaultViewportWidth;
    }
}
