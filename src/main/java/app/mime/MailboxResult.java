package app.mime;

import org.apache.james.mime4j.field.address.Mailbox;

/**
 * A text that held exactly one mailbox.
 */
public class MailboxResult extends AddressResult {

    private final Mailbox mailbox;

    MailboxResult(Mailbox mailbox) {
        super(null);
        this.mailbox = mailbox;
    }

    public Mailbox getMailbox() {
        return mailbox;
    }
}
