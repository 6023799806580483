package app.folder;

/**
 * One row of the compose list. getType() is 1 for the addresses, 2 for the subject and body, 3 for
 * the quotation and 4 for a pair of attachments.
 */
public interface ListEntry {

    int getType();
}
