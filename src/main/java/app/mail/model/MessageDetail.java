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
 * Immutable model class stores full content of an email message.
 */
public final class MessageDetail {
    private final long rowId;
    private final String msgId;
    private final String subject;
    private final String body;
    private final String quotedHeader;
    private final String quotedBody;
    private final int quotedBodyCursor;
    private final String signature;
    private final int signatureCursor;
    private final List<MessageInfo> references;
    private final CardLayouts moveModeLayout;
    private final CardLayouts nonMoveModeLayout;

    /**
     * Constructs a MessageDetail object, splitting the body and building its layouts.
     */
    public MessageDetail(long rowId, String msgId, String subject, String body, List<MessageInfo> references, MailAddress sender) {
        this.rowId = rowId;
        if (TextUtils.isEmpty(msgId))
            throw new IllegalArgumentException("msgId is empty!");
        this.msgId = msgId;
        if (subject == null) this.subject = "";
        else this.subject = subject;
        if (body == null) this.body = "";
        else this.body = body;
        QuoteResult quoteResult = QuoteStripper.splitQuotedText(this.body, sender);
        if (quoteResult.quotedHeader == null) this.quotedHeader = "";
        else this.quotedHeader = quoteResult.quotedHeader;
        if (quoteResult.quotedBody == null) this.quotedBody = "";
        else this.quotedBody = quoteResult.quotedBody;
        // A cursor is kept only if it falls inside quotedBody; otherwise it becomes -1. An empty
        // quotedBody always gives -1.
        if (quoteResult.quotedBodyCursor >= 0 && quoteResult.quotedBodyCursor < this.quotedBody.length())
            this.quotedBodyCursor = quoteResult.quotedBodyCursor;
        else
            this.quotedBodyCursor = -1;
        if (quoteResult.signature == null) this.signature = "";
        else this.signature = quoteResult.signature;
        // Uses the same rule against the signature: it must satisfy 0 <= cursor < length,
        // otherwise the cursor is -1.
        if (quoteResult.signatureCursor >= 0 && quoteResult.signatureCursor < this.signature.length())
            this.signatureCursor = quoteResult.signatureCursor;
        else
            this.signatureCursor = -1;
        if (references == null)
            this.references = new ArrayList<>();
        else
            this.references = new ArrayList<>(references);
        // Layouts only need to know whether any reference is non-embedded, so the loop stops at
        // the first one.
        boolean hasNonEmbeddedAttachment = false;
        for (MessageInfo referenceInfo : this.references) {
            if (!referenceInfo.isEmbedded()) {
                hasNonEmbeddedAttachment = true;
                break;
            }
        }
        CardLayoutBuilder layoutBuilder = CardLayoutBuilder.getInstance();
        MailInfo mailInfo = new MailInfo(this.subject, quotedBody, quotedBodyCursor, hasNonEmbeddedAttachment);
        CardLayouts moveModeExpandLayoutInfo = layoutBuilder.buildWideLayouts(mailInfo);
        CardLayouts nonMoveModeExpandLayoutInfo = layoutBuilder.buildNarrowLayouts(mailInfo);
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
    public MessageDetail(long rowId, String msgId, String subject, String body, String quotedHeader, String quotedBody, int quotedBodyCursor, String signature, int signatureCursor, List<MessageInfo> references, CardLayouts moveModeLayout, CardLayouts nonMoveModeLayout) {
        this.rowId = rowId;
        if (TextUtils.isEmpty(msgId))
            throw new IllegalArgumentException("msgId is empty!");
        this.msgId = msgId;
        if (subject == null) this.subject = "";
        else this.subject = subject;
        if (body == null) this.body = "";
        else this.body = body;
        if (quotedHeader == null) this.quotedHeader = "";
        else this.quotedHeader = quotedHeader;
        if (quotedBody == null) this.quotedBody = "";
        else this.quotedBody = quotedBody;
        if (quotedBodyCursor >= 0 && quotedBodyCursor < this.quotedBody.length())
            this.quotedBodyCursor = quotedBodyCursor;
        else
            this.quotedBodyCursor = -1;
        if (signature == null) this.signature = "";
        else this.signature = signature;
        if (signatureCursor >= 0 && signatureCursor < this.signature.length())
            this.signatureCursor = signatureCursor;
        else
            this.signatureCursor = -1;
        if (references == null)
            this.references = new ArrayList<>();
        else
            this.references = new ArrayList<>(references);
        if (moveModeLayout == null)
            throw new IllegalArgumentException("moveModeExpandLayoutInfo is null!");
        this.moveModeLayout = moveModeLayout;
        if (nonMoveModeLayout == null)
            throw new IllegalArgumentException("nonMoveModeExpandLayoutInfo is null!");
        this.nonMoveModeLayout = nonMoveModeLayout;
    }

    public long getRowId() {
        return rowId;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getQuotedHeader() {
        return quotedHeader;
    }

    public String getQuotedBody() {
        return quotedBody;
    }

    public int getQuotedBodyCursor() {
        return quotedBodyCursor;
    }

    public String getSignature() {
        return signature;
    }

    public int getSignatureCursor() {
        return signatureCursor;
    }

    public List<MessageInfo> getReferences() {
        return new ArrayList<>(references);
    }

    /**
     * Returns a new list holding only the references whose isEmbedded is false, in their original
     * order.
     */
    public List<MessageInfo> getNonEmbeddedReferences() {
        List<MessageInfo> list = new ArrayList<>();
        for (MessageInfo meta : references) {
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
        // Counts two bytes per char plus a fixed 36. For example, text lengths 100, 10, 50 and 20
        // give 180 * 2 + 36 = 396.
        return (body.length() + quotedHeader.length() + quotedBody.length() + signature.length()) * 2 + 36;
    }

    /**
     * Equality uses rowId and msgId only; body, layouts and references are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || !(o instanceof MessageDetail)) {
            return false;
        } else {
            return ((MessageDetail) o).rowId == rowId
                    && ((MessageDetail) o).msgId.equals(msgId);
        }
    }

    @Override
    public int hashCode() {
        return Long.valueOf(rowId + msgId.hashCode()).hashCode();
    }
}
