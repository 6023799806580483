/*
 * Copies every mail record held by the manager and submits the copies to a background save for the
 * manager's account. The scheduled flag is cleared first, and nothing is collected while the
 * manager is not loaded.
 */
package account;

import com.syvafen.mail.util.ThreadPools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class CollectAttachmentTask implements Runnable {
    final AccountMailCache manager;

    CollectAttachmentTask(AccountMailCache manager) {
        this.manager = manager;
    }

    public void run() {
        this.manager.attachmentsScheduled = false;
        if (!this.manager.isLoaded())
            return;
        List<MailRecord> copies = new ArrayList<MailRecord>();
        Iterator<MailRecord> it = this.manager.mailRecords.values().iterator();
        while (it.hasNext()) {
            MailRecord item = it.next();
            // Field copies keep later edits to the live records out of the save, though each copy
            // shares the same header object.
            copies.add(item.copy());
        }
        if (this.manager.attachmentFuture != null) {
            // cancel(false) drops a save still queued but lets a running one finish.
            this.manager.attachmentFuture.cancel(false);
        }
        this.manager.attachmentFuture = ThreadPools.submitDefault(new NotifyAttachmentTask(this, copies));
    }
}
