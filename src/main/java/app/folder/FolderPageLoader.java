/*
 * Fetches the next page of each server folder behind one MailFolder and tells the FolderListeners,
 * on the main thread, as each server folder finishes and once all have. load() marks the folder in
 * MailFolder.loadingFolders, makes one Watcher per server folder from loadItems() and starts them.
 * Each Watcher listens to its account's cache and, on a report for its own folder, hands off to
 * onItemDone. onItemDone posts a per-item notice; when the pending set is empty, notifyDone posts
 * the final notice and clears the mark.
 */
package app.folder;

import account.AccountMailCache;
import account.ProgressListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads the next page of each server folder of one folder. Like FolderLoader, but it reports to
 * the FolderListeners, on the main thread.
 */
class FolderPageLoader {

    final MailFolder folder;
    /**
     * Watchers whose server folder has not reported yet; the whole load is finished when this set
     * empties.
     */
    private final Set<Watcher> pending = new HashSet<Watcher>();

    FolderPageLoader(MailFolder folder) {
        this.folder = folder;
    }

    /**
     * A folder already loading is left alone. All watchers are added before any starts.
     */
    void load() {
        // Membership goes by MailFolder.equals, so a second loader for an equal folder returns
        // here while the first is still running.
        if (MailFolder.loadingFolders.contains(folder)) {
            return;
        }
        MailFolder.loadingFolders.add(folder);
        List<ServerFolder> sfs = folder.loadItems();
        // With nothing to page, the done notice is still posted so that the loading mark set just
        // above is removed again.
        if (sfs == null || sfs.isEmpty()) {
            notifyDone();
            return;
        }
        for (ServerFolder sf : sfs) {
            pending.add(new Watcher(sf));
        }
        // Iterates a copy because a cache that reports during start() would reach onItemDone and
        // remove from pending mid-loop. Adding all watchers first keeps pending from emptying, and
        // notifyDone from firing, before the last watcher has started.
        for (Watcher watcher : new ArrayList<Watcher>(pending)) {
            watcher.start();
        }
    }

    private void onItemDone(Watcher watcher, boolean failed, int state) {
        final long accountId = folder.getAccountId();
        final long folderId = folder.getFolderId();
        final long itemAccountId = watcher.item.getAccountId();
        final long itemFolderId = watcher.item.getFolderId();
        final boolean fail = failed;
        final int code = state;
        // The ids are read now and the notice is posted to the main handler, where listeners are
        // called on a copy so they may remove themselves while being told.
        MailFolder.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FolderListener l : new ArrayList<FolderListener>(MailFolder.listeners)) {
                    if (fail) {
                        l.onChanged(folderId, accountId, itemFolderId, itemAccountId, code);
                    } else {
                        l.onChanged(folderId, accountId, itemFolderId, itemAccountId);
                    }
                }
            }
        });
        pending.remove(watcher);
        if (pending.isEmpty()) {
            notifyDone();
        }
    }

    private void notifyDone() {
        MailFolder.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The mark is cleared inside the posted runnable, after the per-item notices
                // posted earlier on the same handler, so isLoading() stays true until those have
                // run.
                MailFolder.loadingFolders.remove(folder);
                for (FolderListener l : new ArrayList<FolderListener>(MailFolder.listeners)) {
                    l.onChanged(folder.getAccountId(), folder.getFolderId());
                }
            }
        });
    }

    /**
     * Watches one server folder: its cache reports success through onProgressDetailed and failure
     * through onProgress, with the cache's account id and the folder row id.
     */
    private final class Watcher implements ProgressListener {

        final ServerFolder item;
        final AccountMailCache api;

        Watcher(ServerFolder item) {
            this.item = item;
            this.api = AccountMailCache.forAccount(item.getAccountId());
        }

        void start() {
            api.addLoadMoreListener(this);
            api.loadNextPage(item.getFolderId());
        }

        @Override
        public void onProgress(long accountId, long folderId, int status) {
            // The cache's listener can hear about other folders of the account, so only a report
            // for this watcher's own server folder counts. It unregisters first so that a later
            // report cannot complete the watcher twice.
            if (item.getAccountId() == accountId && item.getFolderId() == folderId) {
                api.removeLoadMoreListener(this);
                onItemDone(this, true, status);
            }
        }

        @Override
        public void onProgressDetailed(long accountId, long folderId, int status, boolean flag) {
            if (item.getAccountId() == accountId && item.getFolderId() == folderId) {
                api.removeLoadMoreListener(this);
                onItemDone(this, false, status);
            }
        }
    }
}
