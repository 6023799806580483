package app.mime;

/**
 * A text that held exactly one mailbox.
 */
public class MailboxResult extends AddressResult {

    MailboxResult() {
        super(null);
    }
}
