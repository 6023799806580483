/*
 * Reads an account's folders off the main thread and removes duplicate rows. The result always
 * goes to the cache's handler as message 1.
 */
package account;

import android.util.LongSparseArray;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.mail.model.MailFolder;

class LoadFoldersTask implements Runnable {
    final FolderCache folderCache;

    LoadFoldersTask(FolderCache folderCache) {
        this.folderCache = folderCache;
    }

    public void run() {
        LongSparseArray accountCache = null;
        try {
            List<MailFolder> folders = FolderCache.queryFolders(this.folderCache.accountId);
            LongSparseArray loadedFolders = new LongSparseArray();
            Set serverNames = new HashSet();
            List duplicateIds = new ArrayList();
            // Folders with an already seen server name are duplicates and get deleted
            for (MailFolder mailFolder : folders) {
                // Because queryFolders orders by _id DESC, the highest row id for a name is kept.
                // For example, rows 7 and 3 both named INBOX keep 7 and delete 3.
                if (serverNames.contains(mailFolder.getServerName())) {
                    duplicateIds.add(Long.valueOf(mailFolder.getRowId()));
                } else {
                    serverNames.add(mailFolder.getServerName());
                    loadedFolders.put(mailFolder.getRowId(), mailFolder);
                }
            }
            if (!duplicateIds.isEmpty()) {
                FolderCache.deleteFoldersByIds(this.folderCache.accountId, duplicateIds);
                this.folderCache.handler.post(new DuplicateFolderReport(this));
            }
            accountCache = loadedFolders;
        } catch (Throwable ignored) {
        }
        // Sent even after a failure. accountCache then stays null, and the handler empties the
        // cache but still marks it loaded.
        this.folderCache.handler.sendMessage(this.folderCache.handler.obtainMessage(1, accountCache));
    }
}
