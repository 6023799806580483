/*
 * An immutable mail header that the message classes delegate to. The constructor rejects only an
 * empty msgId. Every other argument is normalised: null lists become empty copies, null strings
 * become "", and a negative date becomes the current time. It also derives collapsed and
 * ellipsized subject forms once, up front. Each list getter hands out a fresh copy, so no caller
 * can change the stored lists. Identity is accountId plus msgId.
 */
package app.mail.model;

import android.text.TextUtils;
import android.util.Pair;

import com.syvafen.mail.helper.MailUtils;

import java.util.ArrayList;
import java.util.List;

public final class MessageHeader {
    private final long accountId;
    private final String msgId;
    private final List<MailAddress> from;
    private final List<MailAddress> to;
    private final List<MailAddress> cc;
    private final List<MailAddress> bcc;
    private final String subject;
    private final long date;
    private final String rawMsgId;
    private final List<String> inReplyTo;
    private final List<String> references;
    private final boolean maybeNormalAttachment;
    private final String collapsedSubject;
    private final String ellipsizedSubject;

    /**
     * Throws IllegalArgumentException when msgId is null or empty; each other argument has a
     * fallback instead.
     */
    public MessageHeader(long accountId, String msgId, List<MailAddress> from, List<MailAddress> to, List<MailAddress> cc,
                         List<MailAddress> bcc, String subject, long date,
                         String rawMsgId, List<String> inReplyTo, List<String> references, boolean maybeNormalAttachment) {
        this.accountId = accountId;
        if (TextUtils.isEmpty(msgId)) {
            throw new IllegalArgumentException("msgId is empty!");
        }
        this.msgId = msgId;
        // The incoming list is copied, so later changes the caller makes to its own list leave
        // this header unchanged; the same holds for to, cc, bcc, inReplyTo and references.
        if (from == null) {
            this.from = new ArrayList<>();
        } else {
            this.from = new ArrayList<>(from);
        }

        if (to == null) {
            this.to = new ArrayList<>();
        } else {
            this.to = new ArrayList<>(to);
        }

        if (cc == null) {
            this.cc = new ArrayList<>();
        } else {
            this.cc = new ArrayList<>(cc);
        }

        if (bcc == null) {
            this.bcc = new ArrayList<>();
        } else {
            this.bcc = new ArrayList<>(bcc);
        }

        if (subject == null) {
            this.subject = "";
        } else {
            this.subject = subject;
        }

        // A negative date, for example -1, is replaced by the construction time in milliseconds,
        // so getDate never returns a negative value. Zero is kept as it is.
        if (date < 0) {
            this.date = System.currentTimeMillis();
        } else {
            this.date = date;
        }

        if (rawMsgId == null) {
            this.rawMsgId = "";
        } else {
            this.rawMsgId = rawMsgId;
        }

        if (inReplyTo == null) {
            this.inReplyTo = new ArrayList<>();
        } else {
            this.inReplyTo = new ArrayList<>(inReplyTo);
        }

        if (references == null) {
            this.references = new ArrayList<>();
        } else {
            this.references = new ArrayList<>(references);
        }

        this.maybeNormalAttachment = maybeNormalAttachment;

        // Runs after subject has been normalised, so the helper never receives null. A null pair,
        // or a null element in it, falls back to the plain subject; both derived subjects are
        // therefore always non-null.
        Pair<String, String> ellipsizePairs = MailUtils.ellipsizeSubject(this.subject);
        if (ellipsizePairs == null) {
            collapsedSubject = this.subject;
            ellipsizedSubject = this.subject;
        } else {
            collapsedSubject = ellipsizePairs.first == null ? this.subject : ellipsizePairs.first;
            ellipsizedSubject = ellipsizePairs.second == null ? this.subject : ellipsizePairs.second;
        }
    }

    public long getAccountId() {
        return accountId;
    }

    public String getMsgId() {
        return msgId;
    }

    /**
     * Returns a new list each call, so editing the result does not affect the header and two calls
     * give distinct but equal lists.
     */
    public List<MailAddress> getFrom() {
        return new ArrayList<>(from);
    }

    public List<MailAddress> getTo() {
        return new ArrayList<>(to);
    }

    public List<MailAddress> getCc() {
        return new ArrayList<>(cc);
    }

    public List<MailAddress> getBcc() {
        return new ArrayList<>(bcc);
    }

    public String getSubject() {
        return subject;
    }

    public long getDate() {
        return date;
    }

    public String getRawMsgId() {
        return rawMsgId;
    }

    public List<String> getInReplyTo() {
        return new ArrayList<>(inReplyTo);
    }

    public List<String> getReferences() {
        return new ArrayList<>(references);
    }

    public boolean isMaybeNormalAttachment() {
        return maybeNormalAttachment;
    }

    public String getCollapsedSubject() {
        return collapsedSubject;
    }

    public String getEllipsizedSubject() {
        return ellipsizedSubject;
    }

    /**
     * Identity is accountId plus msgId only. Addresses, subject, date and the id lists are
     * ignored.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || (o != null && o instanceof MessageHeader && ((MessageHeader) o).accountId == this.accountId && ((MessageHeader) o).msgId.equals(msgId));
    }

    /**
     * Summing means accountId 5 with a msgId hash of 10 hashes like accountId 10 with a hash of
     * 5; equal headers still get equal codes.
     */
    @Override
    public int hashCode() {
        return Long.valueOf(accountId + msgId.hashCode()).hashCode();
    }
}
