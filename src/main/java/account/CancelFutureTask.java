package account;

import app.mail.model.ImapMessage;
import com.syvafen.mail.util.ThreadPools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Future;

class CancelFutureTask implements Runnable {
    final AccountMailCache manager;

    final long accountId;

    CancelFutureTask(AccountMailCache manager, long accountId) {
        this.manager = manager;
        this.accountId = accountId;
    }

    public void run() {
        // Removed before the known-account check, so a later request for this account can queue
        // again.
        this.manager.pendingFolderSaves.remove(Long.valueOf(this.accountId));
        if (!this.manager.hasFolder(this.accountId))
            return;
        List<ImapMessage> snapshot = new ArrayList<ImapMessage>();
        // Without a map for this account the snapshot stays empty and is still submitted.
        LinkedHashMap<String, ImapMessage> map = this.manager.folderMessages.get(this.accountId);
        if (map != null)
            snapshot.addAll(map.values());
        // Futures are kept per account, so only this account's queued task is dropped; a running
        // one finishes.
        Future existing = (Future) this.manager.folderSaveFutures.get(Long.valueOf(this.accountId));
        if (existing != null)
            existing.cancel(false);
        Future<?> fFuture = ThreadPools.submitDefault(new NotifyMapTask(this, snapshot));
        this.manager.folderSaveFutures.put(Long.valueOf(this.accountId), fFuture);
    }
}
