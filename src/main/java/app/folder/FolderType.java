package app.folder;

/**
 * Kind of a folder in the folder list. UNREAD and STARRED exist only as virtual folders; the others
 * match the server folder types of app.mail.model.FolderType.
 */
public enum FolderType {
    INBOX,
    UNREAD,
    STARRED,
    SENT,
    DRAFT,
    ARCHIVE,
    SPAM,
    TRASH,
    NORMAL
}
