package app.folder;

import android.os.Handler;

import app.mail.model.AbstractMessage;
import com.syvafen.mail.fragmentview.BatchOperation;
import com.syvafen.mail.fragmentview.MessageMapBatch;
import com.syvafen.mail.fragmentview.SelectedMessagesBatch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A folder of the folder list: one server folder (ServerFolder), the starred mail of an account
 * (StarredFolder) or one kind of folder across all accounts (VirtualFolder). getAccountId() is the
 * account id (-1 for all accounts) and getFolderId() the folder row id; virtual folders use fixed
 * negative row ids (-1 inbox, -3 starred, -4 sent, -5 drafts, -6 archive, -7 spam, -8 trash).
 * refresh() syncs with the server and reports to the FolderObservers; load() fetches the next page
 * and reports to the FolderListeners.
 */
public abstract class MailFolder {

    static final Handler mainHandler = MailAccount.mainHandler;

    /**
     * Folders with a refresh running; FolderLoader adds and LoadDoneNotifier removes them.
     */
    static final Set<MailFolder> pendingFolders = new HashSet<MailFolder>();

    /**
     * Folders with a load of the next page running; FolderPageLoader adds and removes them.
     */
    static final Set<MailFolder> loadingFolders = new HashSet<MailFolder>();

    static final Set<FolderObserver> observers = new LinkedHashSet<FolderObserver>();

    static final Set<FolderListener> listeners = new LinkedHashSet<FolderListener>();

    private final long folderId;
    private final long accountId;
    private final FolderType type;

    protected MailFolder(long folderId, long accountId, FolderType type) {
        this.folderId = folderId;
        this.accountId = accountId;
        this.type = type;
    }

    /**
     * accountId -1 gives the virtual folder of all accounts with that row id. For one account, -3
     * gives its starred mail and any other id its server folder. Null when nothing matches.
     */
    public static MailFolder getFolder(long accountId, long folderId) {
        if (accountId == -1L) {
            if (folderId == -1L) {
                return InboxFolder.create();
            } else if (folderId == -3L) {
                return StarredVirtualFolder.create();
            } else if (folderId == -4L) {
                return SentFolder.create();
            } else if (folderId == -5L) {
                return DraftsFolder.create();
            } else if (folderId == -6L) {
                return ArchiveFolder.create();
            } else if (folderId == -7L) {
                return SpamFolder.create();
            } else if (folderId == -8L) {
                return TrashFolder.create();
            }
            return null;
        }
        if (folderId == -3L) {
            return StarredFolder.forAccount(accountId);
        }
        return ServerFolder.forMail(accountId, folderId);
    }

    /**
     * The folders of the account (or of all accounts for -1) that have the given type, in the
     * account's folder order. Empty when the account is unknown.
     */
    public static List<MailFolder> listByType(long accountId, FolderType type) {
        List<MailFolder> res = new ArrayList<MailFolder>();
        MailAccount account = MailAccount.forId(accountId);
        if (account != null) {
            for (MailFolder folder : account.getFolders()) {
                if (folder.getFolderType() == type) {
                    res.add(folder);
                }
            }
        }
        return res;
    }

    public static void addObserver(FolderObserver observer) {
        observers.add(observer);
    }

    public static void removeObserver(FolderObserver observer) {
        observers.remove(observer);
    }

    public static void addListener(FolderListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(FolderListener listener) {
        listeners.remove(listener);
    }

    /**
     * The row id, which MailFolder.getFolder takes back together with the account id.
     */
    public long getId() {
        return folderId;
    }

    public long getFolderId() {
        return folderId;
    }

    public long getAccountId() {
        return accountId;
    }

    public FolderType getFolderType() {
        return type;
    }

    public boolean isRefreshing() {
        return pendingFolders.contains(this);
    }

    public boolean isLoading() {
        return loadingFolders.contains(this);
    }

    /**
     * A folder counts as loaded while no refresh is running.
     */
    public boolean isLoaded() {
        return !isRefreshing();
    }

    /**
     * Only special folders page, and only while hasMore() reports that the server has more mail.
     */
    public boolean canLoadMore() {
        return isSpecial() && hasMore();
    }

    public void refresh() {
        new FolderLoader(this).load();
    }

    public void load() {
        new FolderPageLoader(this).load();
    }

    /**
     * The folder row id the message has once op is done: -1 when op deletes it, the target folder
     * when op moves it, else its own folder.
     */
    protected long resolveId(MessageItem msg, BatchOperation op) {
        if (op instanceof SelectedMessagesBatch) {
            if (((SelectedMessagesBatch) op).getItems().contains(msg)) {
                return -1L;
            }
        } else if (op instanceof MessageMapBatch) {
            app.mail.model.MailFolder target = ((MessageMapBatch) op).getMap().get(msg);
            if (target != null) {
                return target.getRowId();
            }
        }
        return msg.getFolderId();
    }

    protected abstract List<ServerFolder> loadSpecialItems();

    protected abstract List<ServerFolder> loadItems();

    public abstract boolean isSpecial();

    public abstract String getName();

    public abstract List<MessageItem> getMessages();

    public abstract List<ThreadItem> getThreads();

    public abstract List<? extends ListItem> filter(List<? extends ListItem> items, BatchOperation op);

    public abstract int getUnreadCount();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();

    /**
     * True while the server has more mail than the cache holds (AccountMailCache.hasMoreOnServer).
     */
    public abstract boolean hasMore();

    /**
     * Two folders are equal when they have the same ids and type, so a folder made again by
     * getFolder finds its running load or refresh.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MailFolder)) {
            return false;
        }
        MailFolder f = (MailFolder) o;
        return f.folderId == folderId && f.accountId == accountId && f.type == type;
    }

    @Override
    public int hashCode() {
        return (int) (folderId ^ (folderId >>> 32)) * 31 + (int) (accountId ^ (accountId >>> 32)) * 7 + type.hashCode();
    }
}
