package mail.protocol.response;

/**
 * One element of an IMAP response: either a list ({@link ImapResponseItem}) or a string
 * ({@link FieldValue}: an atom, a number, a quoted string, a literal or NIL).
 */
public abstract class ImapElement {

    ImapElement() {
    }

    public abstract boolean isList();

    /**
     * Only the NIL atom is nil; a list never is.
     */
    public boolean isNil() {
        return false;
    }
}
