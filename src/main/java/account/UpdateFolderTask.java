/*
 * Writes one folder's row back to the database on a pool thread. setNeedPush submits it after
 * changing the in-memory copy.
 */
package account;

import app.mail.model.MailFolder;

class UpdateFolderTask implements Runnable {
    final FolderCache folderCache;
    final MailFolder folder;

    UpdateFolderTask(FolderCache folderCache, MailFolder folder) {
        this.folderCache = folderCache;
        this.folder = folder;
    }

    public void run() {
        FolderCache.updateFolder(this.folder);
    }
}
