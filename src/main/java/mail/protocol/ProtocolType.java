package mail.protocol;

/**
 * Enum for the type of connection.
 */
public enum ProtocolType {
    IMAP,
    SMTP, POP3
}
