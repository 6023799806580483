/*
 * Holds the full content of one message together with texts and layouts derived from it. The first
 * constructor passes the raw HTML and sender to QuoteStripper.splitQuotedText. It then builds wide
 * and narrow CardLayouts from the subject, the wrapped plain text, its quote offset and whether
 * any non-embedded attachment exists. The second constructor takes all of those already computed.
 * Both turn null strings into "", keep a quote offset only inside its text, copy the attachment
 * list and refuse null layouts.
 */
package app.mail.model;

import android.text.TextUtils;

import com.syvafen.mail.helper.CardLayoutBuilder;
import com.syvafen.mail.helper.CardLayouts;
import com.syvafen.mail.helper.MailInfo;
import com.syvafen.mail.helper.QuoteResult;
import com.syvafen.mail.helper.QuoteStripper;

import java.util.ArrayList;
import java.util.List;

/**
 * Immutable model class stores full content of an email message: its raw HTML, the HTML with
 * the quote wrapped, the plain text with and without line breaks and their quote offsets.
 */
public final class MessageDetail {
    private final long accountId;
    private final String msgId;
    private final String subject;
    private final String rawHtml;
    private final String quotedHtml;
    private final String plainTextWrap;
    private final int quotOffsetWrap;
    private final String plainTextNoWrap;
    private final int quotOffsetNoWrap;
    /**
     * Holds a private copy of the attachments; the getters hand out new lists, so the stored list
     * never changes after construction.
     */
    private final List<MessageInfo> attachments;
    /**
     * In the first constructor the wide layouts are stored here and the narrow ones in
     * nonMoveModeLayout.
     */
    private final CardLayouts moveModeLayout;
    private final CardLayouts nonMoveModeLayout;

    /**
     * Constructs a MessageDetail object, splitting the body and building its layouts.
     */
    public MessageDetail(long accountId, String msgId, String subject, String rawHtml, List<MessageInfo> attachments, MailAddress sender) {
        this.accountId = accountId;
        if (TextUtils.isEmpty(msgId))
            throw new IllegalArgumentException("msgId is empty!");
        this.msgId = msgId;
        if (subject == null) this.subject = "";
        else this.subject = subject;
        if (rawHtml == null) this.rawHtml = "";
        else this.rawHtml = rawHtml;
        // The stripper receives the field, which is already defaulted to "", so a null rawHtml
        // reaches it as an empty string.
        QuoteResult quoteResult = QuoteStripper.splitQuotedText(this.rawHtml, sender);
        if (quoteResult.quotedHtml == null) this.quotedHtml = "";
        else this.quotedHtml = quoteResult.quotedHtml;
        if (quoteResult.plainTextWrap == null) this.plainTextWrap = "";
        else this.plainTextWrap = quoteResult.plainTextWrap;
        // An offset is kept only if it falls inside plainTextWrap; otherwise it becomes -1. An
        // empty plainTextWrap always gives -1.
        if (quoteResult.quotOffsetWrap >= 0 && quoteResult.quotOffsetWrap < this.plainTextWrap.length())
            this.quotOffsetWrap = quoteResult.quotOffsetWrap;
        else
            this.quotOffsetWrap = -1;
        if (quoteResult.plainTextNoWrap == null) this.plainTextNoWrap = "";
        else this.plainTextNoWrap = quoteResult.plainTextNoWrap;
        // Uses the same rule against plainTextNoWrap: it must satisfy 0 <= offset < length,
        // otherwise the offset is -1.
        if (quoteResult.quotOffsetNoWrap >= 0 && quoteResult.quotOffsetNoWrap < this.plainTextNoWrap.length())
            this.quotOffsetNoWrap = quoteResult.quotOffsetNoWrap;
        else
            this.quotOffsetNoWrap = -1;
        if (attachments == null)
            this.attachments = new ArrayList<>();
        else
            this.attachments = new ArrayList<>(attachments);
        // Layouts only need to know whether any attachment is non-embedded, so the loop stops at
        // the first one.
        boolean hasNonEmbeddedAttachment = false;
        for (MessageInfo referenceInfo : this.attachments) {
            if (!referenceInfo.isEmbedded()) {
                hasNonEmbeddedAttachment = true;
                break;
            }
        }
        CardLayoutBuilder layoutBuilder = CardLayoutBuilder.getInstance();
        // MailInfo is built from the fields after clamping, so an offset outside plainTextWrap
        // reaches the layout builder as -1.
        MailInfo mailInfo = new MailInfo(this.subject, plainTextWrap, quotOffsetWrap, hasNonEmbeddedAttachment);
        CardLayouts moveModeExpandLayoutInfo = layoutBuilder.buildWideLayouts(mailInfo);
        CardLayouts nonMoveModeExpandLayoutInfo = layoutBuilder.buildNarrowLayouts(mailInfo);
        // Both layouts are built before either is checked, and a null from either builder aborts
        // construction with IllegalArgumentException instead of storing null.
        if (moveModeExpandLayoutInfo == null)
            throw new IllegalArgumentException("moveModeExpandLayoutInfo is null!");
        this.moveModeLayout = moveModeExpandLayoutInfo;
        if (nonMoveModeExpandLayoutInfo == null)
            throw new IllegalArgumentException("nonMoveModeExpandLayoutInfo is null!");
        this.nonMoveModeLayout = nonMoveModeExpandLayoutInfo;
    }

    /**
     * Constructs a MessageDetail object from already computed parts.
     */
    public MessageDetail(long accountId, String msgId, String subject, String rawHtml, String quotedHtml, String plainTextWrap, int quotOffsetWrap, String plainTextNoWrap, int quotOffsetNoWrap, List<MessageInfo> attachments, CardLayouts moveModeLayout, CardLayouts nonMoveModeLayout) {
        this.accountId = accountId;
        if (TextUtils.isEmpty(msgId))
            throw new IllegalArgumentException("msgId is empty!");
        this.msgId = msgId;
        if (subject == null) this.subject = "";
        else this.subject = subject;
        if (rawHtml == null) this.rawHtml = "";
        else this.rawHtml = rawHtml;
        if (quotedHtml == null) this.quotedHtml = "";
        else this.quotedHtml = quotedHtml;
        if (plainTextWrap == null) this.plainTextWrap = "";
        else this.plainTextWrap = plainTextWrap;
        // Applies the same clamp as the first constructor; e.g. with plainTextWrap "abc" (length
        // 3) an offset of 2 is kept, while 3 or -5 becomes -1.
        if (quotOffsetWrap >= 0 && quotOffsetWrap < this.plainTextWrap.length())
            this.quotOffsetWrap = quotOffsetWrap;
        else
            this.quotOffsetWrap = -1;
        if (plainTextNoWrap == null) this.plainTextNoWrap = "";
        else this.plainTextNoWrap = plainTextNoWrap;
        if (quotOffsetNoWrap >= 0 && quotOffsetNoWrap < this.plainTextNoWrap.length())
            this.quotOffsetNoWrap = quotOffsetNoWrap;
        else
            this.quotOffsetNoWrap = -1;
        if (attachments == null)
            this.attachments = new ArrayList<>();
        else
            this.attachments = new ArrayList<>(attachments);
        // The passed layouts are stored as given; nothing here checks that they match the texts or
        // attachments.
        if (moveModeLayout == null)
            throw new IllegalArgumentException("moveModeExpandLayoutInfo is null!");
        this.moveModeLayout = moveModeLayout;
        if (nonMoveModeLayout == null)
            throw new IllegalArgumentException("nonMoveModeExpandLayoutInfo is null!");
        this.nonMoveModeLayout = nonMoveModeLayout;
    }

    public long getAccountId() {
        return accountId;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getSubject() {
        return subject;
    }

    public String getRawHtml() {
        return rawHtml;
    }

    public String getQuotedHtml() {
        return quotedHtml;
    }

    public String getPlainTextWrap() {
        return plainTextWrap;
    }

    public int getQuotOffsetWrap() {
        return quotOffsetWrap;
    }

    public String getPlainTextNoWrap() {
        return plainTextNoWrap;
    }

    public int getQuotOffsetNoWrap() {
        return quotOffsetNoWrap;
    }

    public List<MessageInfo> getAttachments() {
        // Returns a new list on each call; the MessageInfo elements themselves are shared.
        return new ArrayList<>(attachments);
    }

    /**
     * Returns a new list holding only the attachments whose isEmbedded is false, in their original
     * order.
     */
    public List<MessageInfo> getNonEmbeddedAttachments() {
        List<MessageInfo> list = new ArrayList<>();
        for (MessageInfo meta : attachments) {
            if (!meta.isEmbedded())
                list.add(meta);
        }
        return list;
    }

    public CardLayouts getMoveModeLayout() {
        return moveModeLayout;
    }

    public CardLayouts getNonMoveModeLayout() {
        return nonMoveModeLayout;
    }

    /**
     * Rough estimate of the memory taken by this object's text fields.
     *
     * @return The estimated memory consumption of this object.
     */
    public int estimateMemorySize() {
        // Counts two bytes per char of the four texts plus a fixed 36; e.g. texts of 100, 120, 50
        // and 50 chars give 320 * 2 + 36 = 676.
        return (rawHtml.length() + quotedHtml.length() + plainTextWrap.length() + plainTextNoWrap.length()) * 2 + 36;
    }

    /**
     * Equality uses accountId and msgId only; texts, layouts and attachments are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || !(o instanceof MessageDetail)) {
            return false;
        } else {
            return ((MessageDetail) o).accountId == accountId
                    && ((MessageDetail) o).msgId.equals(msgId);
        }
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, summed as a long; e.g. accountId 2 and msgId hash 40
        // give 42.
        return Long.valueOf(accountId + msgId.hashCode()).hashCode();
    }
}
