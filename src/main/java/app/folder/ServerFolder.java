package app.folder;

import account.AccountManager;
import account.AccountMailCache;
import account.FolderCache;
import account.MessageBatch;
import app.mail.model.Account;
import app.mail.model.AbstractMessage;
import com.syvafen.mail.fragmentview.BatchOperation;
import com.syvafen.mail.helper.NewMailNotifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * One server-side folder of one account. In this class getFolderId() is used as the account id and
 * getAccountId() as the folder row id.
 */
public final class ServerFolder extends MailFolder {

    private ServerFolder(long home, long summarize, FolderType raw) {
        super(home, summarize, raw);
    }

    /**
     * Returns null unless fid maps to a SingleAccount and the folder is in its FolderCache. The
     * constructor gets the arguments as (id, fid).
     */
    public static ServerFolder forMail(long fid, long id) {
        MailAccount account = MailAccount.forId(fid);
        if (account != null && account instanceof SingleAccount) {
            app.mail.model.MailFolder f = FolderCache.getInstance(fid).getFolder(id);
            if (f != null) {
                FolderType type = FolderType.NORMAL;
                // Any cache type not listed here becomes NORMAL.
                switch (f.getFolderType()) {
                    case INBOX:
                        type = FolderType.INBOX;
                        break;
                    case SENT:
                        type = FolderType.SENT;
                        break;
                    case DRAFT:
                        type = FolderType.DRAFT;
                        break;
                    case TRASH:
                        type = FolderType.TRASH;
                        break;
                    case SPAM:
                        type = FolderType.SPAM;
                        break;
                    case ARCHIVE:
                        type = FolderType.ARCHIVE;
                }
                return new ServerFolder(id, fid, type);
            }
        }
        return null;
    }

    @Override
    protected List<ServerFolder> loadSpecialItems() {
        // A server folder loads only itself, so FolderLoader starts exactly one watcher for it.
        List<ServerFolder> res = new ArrayList<ServerFolder>(1);
        res.add(this);
        return res;
    }

    @Override
    protected List<ServerFolder> loadItems() {
        return loadSpecialItems();
    }

    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    public List<MessageItem> getChildren() {
        // Every cached mail of this folder is returned, with no filtering.
        List<AbstractMessage> cache = AccountMailCache.forAccount(getFolderId()).getMailsInFolder(getAccountId());
        List<MessageItem> res = new ArrayList<MessageItem>();
        for (Iterator<AbstractMessage> it = cache.iterator(); it.hasNext(); ) {
            res.add(MessageItem.of(it.next()));
        }
        return res;
    }

    @Override
    public List<ThreadItem> getChildFolders() {
        List<MessageBatch> cache = AccountMailCache.forAccount(getFolderId()).getAccountKey(getAccountId());
        List<ThreadItem> res = new ArrayList<ThreadItem>();
        for (Iterator<MessageBatch> it = cache.iterator(); it.hasNext(); ) {
            res.add(ThreadItem.fromThread(it.next()));
        }

        // Trash lists its threads unfiltered. Elsewhere, filter drops messages that resolve to -1
        // or sit in a trash folder.
        if (getFolderType() == FolderType.TRASH) {
            return res;
        }
        return (List<ThreadItem>) filter(res, null);
    }

    @Override
    public List<? extends ListItem> filter(List<? extends ListItem> items, final BatchOperation op) {
        List<ListItem> res = new ArrayList<ListItem>();
        for (ListItem item : items) {
            if (item instanceof MessageItem) {
                MessageItem msg = (MessageItem) item;
                if (msg.getAccountId() == getFolderId() && msg.getFolderId() == getAccountId()) {
                    if (resolveId(msg, op) == getAccountId()) {
                        res.add(msg);
                    }
                }
            } else if (item.getAccountId() == getFolderId()) {
                FolderCache internal = FolderCache.getInstance(getFolderId());
                boolean any = false;
                List<MessageItem> items2 = item.getMessageItems();
                for (Iterator<MessageItem> it = items2.iterator(); it.hasNext(); ) {
                    long fid = resolveId(it.next(), op);
                    if (fid == -1L) {
                        // resolveId gave -1, so the message is dropped from the thread.
                        it.remove();
                    } else {
                        if (fid == getAccountId()) {
                            any = true;
                        }
                        // Outside the trash, messages that sit in a trash folder are dropped from
                        // the thread.
                        if (getFolderType() != FolderType.TRASH) {
                            app.mail.model.MailFolder f = internal.getFolder(fid);
                            if (f.getFolderType() == app.mail.model.FolderType.TRASH) {
                                it.remove();
                            }
                        }
                    }
                }
                if (any) {
                    // This holds because the message that set any stays in the list. forMail gives
                    // a non-trash folder a non-TRASH cache type, so the trash check never removes
                    // it.
                    assert (!items2.isEmpty());
                    res.add(ThreadItem.fromList(items2));
                }
            }
        }
        return res;
    }

    @Override
    public String getName() {
        app.mail.model.MailFolder f = FolderCache.getInstance(getFolderId()).getFolder(getAccountId());
        // A folder missing from the cache gives an empty name.
        if (f == null) {
            return "";
        }
        Account account = AccountManager.getInstance().getAccountById(getFolderId());
        String name = f.getName();
        // When the receive server address contains "qq", only the last "/" segment is shown:
        // "Inbox/Work" becomes "Work". A name without "/" stays whole.
        if (account != null && account.getReceiveServerAddr().toLowerCase(Locale.US).contains("qq")) {
            String items[] = name.split("/");
            name = items[items.length - 1];
        }

        return name;
    }

    @Override
    public int getUnreadCount() {
        // Trash never reports unread mail.
        if (getFolderType() == FolderType.TRASH) {
            return 0;
        }
        AccountMailCache cache = AccountMailCache.forAccount(getFolderId());
        return cache.getUnreadCount(getAccountId());
    }

    public app.mail.model.MailFolder getFolderInfo() {
        return FolderCache.getInstance(getFolderId()).getFolder(getAccountId());
    }

    @Override
    public void onResume() {
        NewMailNotifier.getInstance().resetUnreadCount(getFolderId(), getAccountId());
    }

    @Override
    public void onPause() {
        NewMailNotifier.getInstance().cancelNotification(getFolderId(), getAccountId());
    }

    @Override
    public void onDestroy() {
        NewMailNotifier.getInstance().markNotified(getFolderId(), getAccountId());
    }

    @Override
    public boolean isEmpty() {
        // This returns the cache's synced flag for this folder.
        return AccountMailCache.forAccount(getFolderId()).isFolderSynced(getAccountId());
    }
}
