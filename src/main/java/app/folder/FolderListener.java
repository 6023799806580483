package app.folder;

/**
 * Told on the main thread about the load-more progress of a folder. Same arguments as
 * FolderObserver.
 */
public interface FolderListener {

    void onChanged(long accountId, long folderId);

    void onChanged(long accountId, long folderId, long itemAccountId, long itemFolderId);

    void onChanged(long accountId, long folderId, long itemAccountId, long itemFolderId, int state);
}
