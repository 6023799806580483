package account;

import app.mail.model.ImapMessage;
import com.syvafen.mail.util.ThreadPools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Future;

class CancelFutureTask implements Runnable {
    final AccountMailCache manager;

    final long folderId;

    CancelFutureTask(AccountMailCache manager, long folderId) {
        this.manager = manager;
        this.folderId = folderId;
    }

    public void run() {
        // Removed before the known-folder check, so a later request for this folder can queue
        // again.
        this.manager.pendingFolderSaves.remove(Long.valueOf(this.folderId));
        if (!this.manager.hasFolder(this.folderId))
            return;
        List<ImapMessage> snapshot = new ArrayList<ImapMessage>();
        // Without a map for this folder the snapshot stays empty and is still submitted.
        LinkedHashMap<String, ImapMessage> map = this.manager.folderMessages.get(this.folderId);
        if (map != null)
            snapshot.addAll(map.values());
        // Futures are kept per folder, so only this folder's queued task is dropped; a running
        // one finishes.
        Future existing = (Future) this.manager.folderSaveFutures.get(Long.valueOf(this.folderId));
        if (existing != null)
            existing.cancel(false);
        Future<?> fFuture = ThreadPools.submitDefault(new NotifyMapTask(this, snapshot));
        this.manager.folderSaveFutures.put(Long.valueOf(this.folderId), fFuture);
    }
}
