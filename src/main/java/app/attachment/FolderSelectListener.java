package app.attachment;

public interface FolderSelectListener {
    /**
     * Receives the folder id and account id of the tapped row.
     */
    void onFolderSelected(long folderId, long accountId);
}
