/*
 * Describes one MIME part of a message on the IMAP server, from its file name and size to its
 * content id, encodings, MIME type, disposition and its index inside the message. All fields are
 * set once in the constructor and only read afterwards. There is no equals, hashCode or Parcel
 * support, so instances compare by reference.
 */
package app.mail.model;

import android.text.TextUtils;

/**
 * Immutable model class stores metadata information of one MIME part of a message on the IMAP mail server.
 */
public final class ImapMessageRef {
    private final String fileName;
    private final long size;
    private final boolean embedded;
    private final String contentId;
    private final String transferEncoding;
    private final String mimeType;
    private final String mimeSubType;
    private final String disposition;
    private final String imapIndexInMessage;

    /**
     * An embedded part needs a non-empty contentId and imapIndexInMessage must be non-empty;
     * otherwise IllegalArgumentException. Null strings become "" and a negative size
     * becomes 0.
     */
    public ImapMessageRef(String fileName, long size, boolean embedded, String contentId, String transferEncoding, String mimeType,
                          String mimeSubType, String disposition, String imapIndexInMessage) {
        if(fileName == null) this.fileName = ""; else this.fileName = fileName;
        if(size < 0) this.size = 0; else this.size = size;
        // The content id is tested before it is defaulted, so both null and "" throw, but only
        // when the part is embedded; a non-embedded part may have no content id.
        if(embedded && TextUtils.isEmpty(contentId)) throw new IllegalArgumentException("cid is empty when isEmbedded is true!");
        this.embedded = embedded;
        if(contentId == null) this.contentId = ""; else this.contentId = contentId;
        if(transferEncoding == null) this.transferEncoding = ""; else this.transferEncoding = transferEncoding;
        if(mimeType == null) this.mimeType = ""; else this.mimeType = mimeType;
        if(mimeSubType == null) this.mimeSubType = ""; else this.mimeSubType = mimeSubType;
        if(disposition == null) this.disposition = ""; else this.disposition = disposition;
        // This check runs last, so a bad content id is reported first when both rules fail.
        if(TextUtils.isEmpty(imapIndexInMessage)) throw new IllegalArgumentException("imapIndexInMessage is empty!");
        this.imapIndexInMessage = imapIndexInMessage;
    }

    public String getFileName() {
        return fileName;
    }

    public long getSize() {
        return size;
    }

    public boolean isEmbedded() {
        return embedded;
    }

    public String getContentId() {
        return contentId;
    }

    public String getTransferEncoding() {
        return transferEncoding;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getMimeSubType() {
        return mimeSubType;
    }

    public String getDisposition() {
        return disposition;
    }

    public String getImapIndexInMessage() {
        return imapIndexInMessage;
    }
}
