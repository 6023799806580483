package app.mail.model;

import android.text.TextUtils;
import android.util.Pair;

import com.syvafen.mail.helper.MailUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Immutable header. Null strings become "" and null lists become empty; each list is copied in the
 * constructor and again by each getter.
 */
public final class MessageHeader {
    private final long uid;
    private final String msgId;
    private final List<MailAddress> to;
    private final List<MailAddress> cc;
    private final List<MailAddress> bcc;
    private final List<MailAddress> attachments;
    private final String subject;
    private final long date;
    private final String snippet;
    private final List<String> flags;
    private final List<String> labels;
    private final boolean read;
    private final String decodedFirst;
    private final String decodedSecond;

    public MessageHeader(long uid, String msgId, List<MailAddress> to, List<MailAddress> cc, List<MailAddress> bcc,
                         List<MailAddress> attachments, String subject, long date,
                         String snippet, List<String> flags, List<String> labels, boolean read) {
        this.uid = uid;
        // msgId must be non-empty because equals and hashCode dereference it.
        if (TextUtils.isEmpty(msgId)) {
            throw new IllegalArgumentException("msgId is empty!");
        }
        this.msgId = msgId;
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

        if (attachments == null) {
            this.attachments = new ArrayList<>();
        } else {
            this.attachments = new ArrayList<>(attachments);
        }

        if (subject == null) {
            this.subject = "";
        } else {
            this.subject = subject;
        }

        // A negative date is replaced by the construction time, so the stored date is never
        // negative.
        if (date < 0) {
            this.date = System.currentTimeMillis();
        } else {
            this.date = date;
        }

        if (snippet == null) {
            this.snippet = "";
        } else {
            this.snippet = snippet;
        }

        if (flags == null) {
            this.flags = new ArrayList<>();
        } else {
            this.flags = new ArrayList<>(flags);
        }

        if (labels == null) {
            this.labels = new ArrayList<>();
        } else {
            this.labels = new ArrayList<>(labels);
        }

        this.read = read;

        // The helper always gets the normalized, non-null subject; a null result or a null half
        // falls back to the full subject.
        Pair<String, String> ellipsizePairs = MailUtils.ellipsizeSubject(this.subject);
        if (ellipsizePairs == null) {
            decodedFirst = this.subject;
            decodedSecond = this.subject;
        } else {
            decodedFirst = ellipsizePairs.first == null ? this.subject : ellipsizePairs.first;
            decodedSecond = ellipsizePairs.second == null ? this.subject : ellipsizePairs.second;
        }
    }

    public long getUid() {
        return uid;
    }

    public String getMsgId() {
        return msgId;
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

    public List<MailAddress> getAttachments() {
        return new ArrayList<>(attachments);
    }

    public String getSubject() {
        return subject;
    }

    public long getDate() {
        return date;
    }

    public String getSnippet() {
        return snippet;
    }

    public List<String> getFlags() {
        return new ArrayList<>(flags);
    }

    public List<String> getLabels() {
        return new ArrayList<>(labels);
    }

    public boolean isRead() {
        return read;
    }

    public String getDecodedFirst() {
        return decodedFirst;
    }

    public String getDecodedSecond() {
        return decodedSecond;
    }

    /**
     * Identity is uid plus msgId only. Flags, labels and read state are ignored, so a header whose
     * read state changed still compares equal.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || (o != null && o instanceof MessageHeader && ((MessageHeader) o).uid == this.uid && ((MessageHeader) o).msgId.equals(msgId));
    }

    /**
     * Summing means uid 5 with a msgId hash of 10 hashes like uid 10 with a hash of 5; equal
     * headers still get equal codes.
     */
    @Override
    public int hashCode() {
        return Long.valueOf(uid + msgId.hashCode()).hashCode();
    }
}
