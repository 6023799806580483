package app.folder;

import account.AccountMailCache;
import account.FolderCache;
import account.MessageBatch;
import app.mail.model.AbstractMessage;
import com.syvafen.mail.R;
import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.fragmentview.BatchOperation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Flagged mail of one account that is not in the trash. It loads with no server syncing.
 */
public final class StarredFolder extends MailFolder {

    /**
     * Null unless accountId maps to a SingleAccount.
     */
    public static StarredFolder forAccount(long accountId) {
        MailAccount account = MailAccount.forId(accountId);
        if (account == null || !(account instanceof SingleAccount)) {
            return null;
        }
        return new StarredFolder(accountId);
    }

    private StarredFolder(long accountId) {
        // -3 is also the first id of StarredVirtualFolder.
        super(-3L, accountId, FolderType.STARRED);
    }

    @Override
    protected List<ServerFolder> loadSpecialItems() {
        List<ServerFolder> res = new ArrayList<ServerFolder>();
        return res;
    }

    @Override
    public boolean isSpecial() {
        return false;
    }

    @Override
    protected List<ServerFolder> loadItems() {
        return loadSpecialItems();
    }

    @Override
    public List<MessageItem> getMessages() {
        // Starts from unread mail, and filter then keeps only flagged messages. The result holds
        // only MessageItems, since the message branch adds the input item itself.
        List<AbstractMessage> cache = AccountMailCache.forAccount(getAccountId()).getUnreadMails();
        List<MessageItem> res = new ArrayList<MessageItem>();
        for (Iterator<AbstractMessage> it = cache.iterator(); it.hasNext(); ) {
            res.add(MessageItem.of(it.next()));
        }
        return (List<MessageItem>) filter(res, null);
    }

    @Override
    public List<ThreadItem> getThreads() {
        List<MessageBatch> cache = AccountMailCache.forAccount(getAccountId()).getAccountKey(-1L);
        List<ThreadItem> res = new ArrayList<ThreadItem>();
        for (Iterator<MessageBatch> it = cache.iterator(); it.hasNext(); ) {
            res.add(ThreadItem.fromThread(it.next()));
        }
        return (List<ThreadItem>) filter(res, null);
    }

    @Override
    public List<? extends ListItem> filter(List<? extends ListItem> items, final BatchOperation op) {
        List<ListItem> res = new ArrayList<ListItem>();
        FolderCache internal = FolderCache.getInstance(getAccountId());
        for (ListItem item : items) {
            if (item instanceof MessageItem) {
                MessageItem msg = (MessageItem) item;
                if (msg.getAccountId() == getAccountId() && msg.isFlagged()) {
                    long fid = resolveId(msg, op);
                    if(fid != -1L) {
                      app.mail.model.MailFolder f = internal.getFolder(fid);
                      if (f.getFolderType() != app.mail.model.FolderType.TRASH) {
                        res.add(msg);
                      }
                    }
                }
            } else if (item.getAccountId() == getAccountId()) {
                boolean any = false;
                List<MessageItem> items2 = item.getMessageItems();
                for (Iterator<MessageItem> it = items2.iterator(); it.hasNext(); ) {
                    MessageItem msg = it.next();
                    long fid = resolveId(msg, op);
                    if (fid == -1L) {
                        it.remove();
                    } else {
                        app.mail.model.MailFolder f = internal.getFolder(fid);
                        if (f.getFolderType() == app.mail.model.FolderType.TRASH) {
                            it.remove();
                        } else if (msg.isFlagged()) {
                            any = true;
                        }
                    }
                }
                if (any) {
                    // any is set only for a message left in items2, so the list is not empty here.
                    assert (!items2.isEmpty());
                    res.add(ThreadItem.fromList(items2));
                }
            }
        }
        return res;
    }

    @Override
    public String getName() {
        return LightMailApplication.getInstance().getResources().getString(R.string.special_folder_name_starred);
    }

    @Override
    public int getUnreadCount() {
        int count = 0;
        // Each call rebuilds and filters the children from the cache.
        for (MessageItem item : getMessages()) {
            if (item.hasUnread()) {
                ++count;
            }
        }
        return count;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean hasMore() {
        // This folder never reports more mail on the server.
        return false;
    }
}
