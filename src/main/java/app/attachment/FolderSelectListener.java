package app.attachment;

public interface FolderSelectListener {
    /**
     * Receives the account id and folder id of the tapped row.
     */
    void onFolderSelected(long accountId, long folderId);
}
