package app.mail.model;

import android.text.TextUtils;

/**
 * Immutable model class stores metadata information of an email message about its location in IMAP mail server.
 */
public final class ImapMessageRef {
    private final String folderName;
    private final long uidValidity;
    private final boolean embedded;
    private final String contentId;
    private final String subject;
    private final String sender;
    private final String recipients;
    private final String sentDate;
    private final String imapIndexInMessage;

    /**
     * An embedded message needs a non-empty contentId and imapIndexInMessage must be non-empty;
     * otherwise IllegalArgumentException. Null strings become "" and a negative uidValidity
     * becomes 0.
     */
    public ImapMessageRef(String folderName, long uidValidity, boolean embedded, String contentId, String subject, String sender,
                          String recipients, String sentDate, String imapIndexInMessage) {
        if(folderName == null) this.folderName = ""; else this.folderName = folderName;
        if(uidValidity < 0) this.uidValidity = 0; else this.uidValidity = uidValidity;
        // The check reads the raw contentId before null is replaced by "", so null and "" both
        // fail.
        if(embedded && TextUtils.isEmpty(contentId)) throw new IllegalArgumentException("cid is empty when isEmbedded is true!");
        this.embedded = embedded;
        if(contentId == null) this.contentId = ""; else this.contentId = contentId;
        if(subject == null) this.subject = ""; else this.subject = subject;
        if(sender == null) this.sender = ""; else this.sender = sender;
        if(recipients == null) this.recipients = ""; else this.recipients = recipients;
        if(sentDate == null) this.sentDate = ""; else this.sentDate = sentDate;
        if(TextUtils.isEmpty(imapIndexInMessage)) throw new IllegalArgumentException("imapIndexInMessage is empty!");
        this.imapIndexInMessage = imapIndexInMessage;
    }

    public String getFolderName() {
        return folderName;
    }

    public long getUidValidity() {
        return uidValidity;
    }

    public boolean isEmbedded() {
        return embedded;
    }

    public String getContentId() {
        return contentId;
    }

    public String getSubject() {
        return subject;
    }

    public String getSender() {
        return sender;
    }

    public String getRecipients() {
        return recipients;
    }

    public String getSentDate() {
        return sentDate;
    }

    public String getImapIndexInMessage() {
        return imapIndexInMessage;
    }
}
