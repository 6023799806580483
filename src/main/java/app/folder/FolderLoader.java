/*
 * Loads a mail folder by fanning out to its server folders. load asks the folder for its
 * ServerFolders, starts one MessageWatcher for each, and counts them down as each reports back
 * through onItemLoaded or onItemLoadedWithResult. Each report posts a notice to the main handler,
 * and a load-done notice follows once none are pending.
 */
package app.folder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FolderLoader {

    final MailFolder folder;
    private final Set<MessageWatcher> pending;

    FolderLoader(MailFolder folder) {
        this.folder = folder;
        this.pending = new HashSet<MessageWatcher>();
    }

    public void load() {
        // A folder already in pendingFolders is still loading, so a second call returns at once;
        // only LoadDoneNotifier clears the entry.
        if (!MailFolder.pendingFolders.contains(folder)) {
            MailFolder.pendingFolders.add(folder);
            List<ServerFolder> sfs = folder.loadSpecialItems();
            if (sfs != null && !sfs.isEmpty()) {
                for (ServerFolder sf : sfs) {
                    MessageWatcher watcher = new MessageWatcher(this, sf);
                    pending.add(watcher);
                }
                // Every watcher is in pending before any starts, so a report during start cannot
                // empty the set while others are still unadded.
                for (MessageWatcher watcher : pending) {
                    watcher.start();
                }
            } else {
                // A null or empty list, as StarredVirtualFolder returns, still posts load-done so
                // pendingFolders is cleared.
                notifyDone();
            }
        }
    }

    final void onItemLoaded(MessageWatcher watcher) {
        notifyUpdated(this.folder.getAccountId(), this.folder.getFolderId(), watcher.item.getAccountId(), watcher.item.getFolderId());
        // The update is posted before load-done, and the main handler runs posts in order, so
        // observers see the item before the finish.
        pending.remove(watcher);
        if (pending.isEmpty()) {
            notifyDone();
        }
    }

    final void onItemLoadedWithResult(MessageWatcher watcher, final int state) {
        notifyFlagsChanged(this.folder.getAccountId(), this.folder.getFolderId(), watcher.item.getAccountId(), watcher.item.getFolderId(), state);
        pending.remove(watcher);
        if (pending.isEmpty()) {
            notifyDone();
        }
    }

    private void notifyDone() {
        MailFolder.mainHandler.post(new LoadDoneNotifier(this));
    }

    private void notifyUpdated(final long accountId, final long folderId, final long itemAccountId, final long itemFolderId) {
        MailFolder.mainHandler.post(new UpdateNotifier(this, accountId, folderId, itemAccountId, itemFolderId));
    }

    private void notifyFlagsChanged(final long accountId, final long folderId, final long itemAccountId, final long itemFolderId, int state) {
        MailFolder.mainHandler.post(new FlagsNotifier(this, accountId, folderId, itemAccountId, itemFolderId, state));
    }


}
