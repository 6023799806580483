package account;

import app.mail.model.MessageHeader;

/**
 * Holds the state of one mail record, and copy duplicates every field into a new record.
 */
final class MailRecord {
    long id;

    String subject;

    long time;

    long size;

    boolean read;

    boolean starred;

    MessageHeader message;

    boolean deleted;

    /**
     * Boxed, so it can be null as well as true or false.
     */
    Boolean answered;

    /**
     * Boxed, so it can be null as well as true or false.
     */
    Boolean forwarded;

    long sequence;

    final MailRecord copy() {
        MailRecord filled = new MailRecord();
        filled.id = this.id;
        filled.subject = this.subject;
        filled.time = this.time;
        filled.size = this.size;
        filled.read = this.read;
        filled.starred = this.starred;
        // The header is shared by reference, not duplicated.
        filled.message = this.message;
        filled.deleted = this.deleted;
        filled.answered = this.answered;
        filled.forwarded = this.forwarded;
        filled.sequence = this.sequence;
        return filled;
    }
}
