package app.folder;

/**
 * Told on the main thread about the refresh progress of a folder. The first two arguments are the
 * folder's account id and folder row id (MailFolder.getAccountId() and getFolderId()); the next two
 * are those of the server folder that reported.
 */
public interface FolderObserver {

    void onChanged(long accountId, long folderId);

    void onChanged(long accountId, long folderId, long itemAccountId, long itemFolderId);

    void onChanged(long accountId, long folderId, long itemAccountId, long itemFolderId, int state);
}
