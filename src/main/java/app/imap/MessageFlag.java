/*
 * Message flag set; setMessageFlags sends only SEEN, DELETED, FLAGGED and ANSWERED to the server.
 */
package app.imap;

public enum MessageFlag {
	DELETED,
    SEEN,
    ANSWERED,
    FLAGGED,
    DRAFT,
    RECENT,
    X_DESTROYED,
    X_SEND_FAILED,
    X_SEND_IN_PROGRESS,
    X_DOWNLOADED_FULL,
    X_DOWNLOADED_PARTIAL,
    X_STORE_1,
    X_STORE_2;
}
