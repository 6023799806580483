/*
 * Wraps one folder of one account, reading its mail through that account's AccountMailCache and
 * its metadata through FolderCache. forMail is the only way to build one and maps the cached
 * folder type onto FolderType. As a load target it names only itself, so FolderLoader starts a
 * single MessageWatcher for it. getThreads builds threads from cached batches and, outside trash,
 * runs them through filter, which keeps only mail that resolves to this folder.
 */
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
 * One server-side folder of one account.
 */
public final class ServerFolder extends MailFolder {

    /**
     * Takes folderId before accountId, the reverse of forMail's argument order.
     */
    private ServerFolder(long folderId, long accountId, FolderType type) {
        super(folderId, accountId, type);
    }

    /**
     * Returns null unless accountId maps to a SingleAccount and the folder is in its FolderCache.
     */
    public static ServerFolder forMail(long accountId, long folderId) {
        // Id -1 gives the unified account and any other negative id gives null, so neither yields
        // a ServerFolder.
        MailAccount account = MailAccount.forId(accountId);
        if (account != null && account instanceof SingleAccount) {
            app.mail.model.MailFolder f = FolderCache.getInstance(accountId).getFolder(folderId);
            if (f != null) {
                // Any model type not matched in the switch below stays NORMAL.
                FolderType type = FolderType.NORMAL;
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
                return new ServerFolder(folderId, accountId, type);
            }
        }
        return null;
    }

    @Override
    protected List<ServerFolder> loadSpecialItems() {
        // A list of just this folder, so loading it watches this server folder alone.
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
    public List<MessageItem> getMessages() {
        List<AbstractMessage> cache = AccountMailCache.forAccount(getAccountId()).getMailsInFolder(getFolderId());
        List<MessageItem> res = new ArrayList<MessageItem>();
        // Each cached message is wrapped as it is; unlike getThreads, no filter runs here.
        for (Iterator<AbstractMessage> it = cache.iterator(); it.hasNext(); ) {
            res.add(MessageItem.of(it.next()));
        }
        return res;
    }

    @Override
    public List<ThreadItem> getThreads() {
        List<MessageBatch> cache = AccountMailCache.forAccount(getAccountId()).getAccountKey(getFolderId());
        List<ThreadItem> res = new ArrayList<ThreadItem>();
        for (Iterator<MessageBatch> it = cache.iterator(); it.hasNext(); ) {
            res.add(ThreadItem.fromThread(it.next()));
        }

        // Trash threads skip filter, which would otherwise drop messages that resolve to a trash
        // folder.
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
                // A single message is kept only if it sits in this account and folder and
                // resolveId, given op, still maps it to this folder.
                if (msg.getAccountId() == getAccountId() && msg.getFolderId() == getFolderId()) {
                    if (resolveId(msg, op) == getFolderId()) {
                        res.add(msg);
                    }
                }
            } else if (item.getAccountId() == getAccountId()) {
                // Any other item of this account is treated as a thread: messages resolving to -1
                // are removed, and outside trash so are those whose resolved folder is a trash
                // folder.
                FolderCache internal = FolderCache.getInstance(getAccountId());
                boolean any = false;
                List<MessageItem> items2 = item.getMessageItems();
                for (Iterator<MessageItem> it = items2.iterator(); it.hasNext(); ) {
                    long fid = resolveId(it.next(), op);
                    if (fid == -1L) {
                        it.remove();
                    } else {
                        if (fid == getFolderId()) {
                            any = true;
                        }
                        if (getFolderType() != FolderType.TRASH) {
                            app.mail.model.MailFolder f = internal.getFolder(fid);
                            if (f.getFolderType() == app.mail.model.FolderType.TRASH) {
                                it.remove();
                            }
                        }
                    }
                }
                // The thread is kept only if some message resolves to this folder. Example:
                // messages resolving to this folder, to -1 and to a trash folder leave one
                // message, and the thread is rebuilt from it.
                if (any) {
                    assert (!items2.isEmpty());
                    res.add(ThreadItem.fromList(items2));
                }
            }
        }
        return res;
    }

    @Override
    public String getName() {
        app.mail.model.MailFolder f = FolderCache.getInstance(getAccountId()).getFolder(getFolderId());
        if (f == null) {
            return "";
        }
        Account account = AccountManager.getInstance().getAccountById(getAccountId());
        String name = f.getName();
        // When the lowercased receive server address contains "qq", only the part after the last
        // slash is kept, so "INBOX/Work" becomes "Work"; a name with no slash is unchanged.
        if (account != null && account.getReceiveServerAddr().toLowerCase(Locale.US).contains("qq")) {
            String items[] = name.split("/");
            name = items[items.length - 1];
        }

        return name;
    }

    @Override
    public int getUnreadCount() {
        // Trash always reports zero unread, whatever the cache holds.
        if (getFolderType() == FolderType.TRASH) {
            return 0;
        }
        AccountMailCache cache = AccountMailCache.forAccount(getAccountId());
        return cache.getUnreadCount(getFolderId());
    }

    public app.mail.model.MailFolder getFolderInfo() {
        return FolderCache.getInstance(getAccountId()).getFolder(getFolderId());
    }

    @Override
    public void onResume() {
        // The three lifecycle hooks here each pass this folder's account and folder ids to
        // NewMailNotifier.
        NewMailNotifier.getInstance().resetUnreadCount(getAccountId(), getFolderId());
    }

    @Override
    public void onPause() {
        NewMailNotifier.getInstance().cancelNotification(getAccountId(), getFolderId());
    }

    @Override
    public void onDestroy() {
        NewMailNotifier.getInstance().markNotified(getAccountId(), getFolderId());
    }

    @Override
    public boolean hasMore() {
        // The cache's flag that the server has more mail in this folder.
        return AccountMailCache.forAccount(getAccountId()).hasMoreOnServer(getFolderId());
    }
}
