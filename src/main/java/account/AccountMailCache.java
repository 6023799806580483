/*
 * Keeps one account's mail state for the screens, and everything still owed to the IMAP server, in
 * main-looper maps. forAccount makes one instance per account id, and the constructor starts a
 * worker load of the stored rows. Until that load sets loaded, queries return nothing and most
 * changes come back later through small retry tasks. A change (changeMails) updates the maps at
 * once, queues a MailRecord and starts the ActionTask chain. executeAction and executeMoves make
 * the IMAP calls on a worker, and applyAction and applyMoves fold the results back. Saves and
 * notices go through flags or pending-id sets that keep one task of each kind queued, and the
 * static methods at the end read and write the SQLite tables behind them.
 */
package account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.Pair;
import android.util.SparseArray;

import app.attachment2.AttachmentInfo;
import app.attachment2.MailContentCache;
import app.attachment2.MsgIdHeaderCache;
import app.attachment2.UserContentCache;
import app.config.MailConfig;
import app.database.DatabaseHelper;
import app.mail.model.AbstractMessage;
import app.mail.model.Account;
import app.mail.model.FolderType;
import app.mail.model.ImapMessage;
import app.mail.model.LoadMode;
import app.mail.model.MailAddress;
import app.mail.model.MailFolder;
import app.mail.model.MailMessage;
import app.mail.model.MailRelativeType;
import app.mail.model.MessageBody;
import app.mail.model.MessageDetail;
import app.mail.model.MessageHeader;
import app.mail.model.MessageInfo;
import app.mail.model.RelativeMessage;
import app.mail.parser.ImapMailServerAccess;

import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.helper.AddressSerializer;
import com.syvafen.mail.helper.UrlListCodec;
import com.syvafen.mail.util.MailBodyBuilder;
import com.syvafen.mail.util.NetworkMonitor;
import com.syvafen.mail.util.NetworkType;
import com.syvafen.mail.util.SerialTaskExecutor;
import com.syvafen.mail.util.ThreadPools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One account's mail store: the remote mail lists per folder, local mails (drafts, sent copies
 * waiting for the server), the outbox, queued read/star/delete/move actions, send-failed,
 * replied and forwarded ids. Everything lives on the main looper; the helper classes of this
 * package load, save, sync and send on worker threads and post their results back. A mail's
 * key is its title (AbstractMessage.getTitle()).
 */
public final class AccountMailCache {

    /**
     * One cache per account id. The map is private and only forAccount touches it, under the class
     * lock, so an entry once made stays for as long as the class is loaded.
     */
    private static final LongSparseArray<AccountMailCache> instances = new LongSparseArray<AccountMailCache>();

    /** Columns of a mail header, in the order readHeader reads them. */
    private static final String HEADER_COLUMNS = "mail_from, mail_to, mail_cc, mail_bcc, mail_subject, mail_date, "
            + "raw_msg_id, in_reply_to, mail_reference, maybe_normal_attachment";

    final long accountId;
    /**
     * Every notice and save task of this class is posted to this main-looper handler, so those
     * tasks run one at a time in the order they were posted.
     */
    final SyncHandler handler;
    final Handler uiHandler;
    /**
     * False until the stored mails are in memory. Until then collectMailsInFolder returns an empty
     * list, getMail returns null, the refresh helpers return at once, and the public read, star,
     * delete and move calls resubmit themselves through their Post… tasks.
     */
    boolean loaded = false;
    /**
     * The network type NetworkMonitor reported when the cache was made.
     */
    NetworkType networkType;
    PowerManager.WakeLock wakeLock;
    /** NetworkMonitor keeps its listeners weakly, so this reference keeps the binder alive. */
    final CallbackBinder networkBinder;

    final AccountManager accountManager;
    /**
     * The folder list of this account. It maps row ids to MailFolder, finds the trash and
     * auto-save folders, and tells which folders still exist when queued actions are cleaned up.
     */
    final FolderCache folderSource;
    /**
     * Loads mail contents and attachments and returns file info for downloaded ones. Sends and
     * APPENDs register content and attachment listeners on it and wait for them.
     */
    final MailContentCache attachmentLoader;
    /**
     * Stores the compose context (a MailMessage) of each mail written through storeMail.
     */
    final UserContentCache messageStore;
    final MsgIdHeaderCache headerCache;

    /** Local mails by key: drafts, failed sends and sent copies not yet on the server. */
    LinkedHashMap<String, MessageBody> bodies = new LinkedHashMap<String, MessageBody>();
    /** Mails being sent, by key. */
    LinkedHashMap<String, RelativeMessage> pendingSends = new LinkedHashMap<String, RelativeMessage>();
    /** The server's mail list of each folder, by folder row id, then by key. */
    LongSparseArray<LinkedHashMap<String, ImapMessage>> folderMessages = new LongSparseArray<LinkedHashMap<String, ImapMessage>>();
    /** Queued actions by record key (see recordKey). */
    LinkedHashMap<String, MailRecord> mailRecords = new LinkedHashMap<String, MailRecord>();
    /** Thread number of each key (see assignThreadIds). */
    Map<String, Integer> threadIds = new HashMap<String, Integer>();
    /** Replied mails by key. */
    Map<String, FolderEntry> replyStates = new HashMap<String, FolderEntry>();
    /** Forwarded keys. */
    Set<String> forwardedKeys = new HashSet<String>();
    /** Keys whose send failed. */
    Set<String> sendFailedKeys = new HashSet<String>();

    /**
     * Local mails whose APPEND has started, by key. replaceFolderMails keeps them even when the
     * server list already holds the key, and refreshLocalMails does not start them a second time.
     */
    final Map<String, MessageBody> sendingBodies = new HashMap<String, MessageBody>();
    final Set<String> sentIds = new HashSet<String>();
    /**
     * One reporter per started send, by key. Its presence marks the send as running, so
     * refreshOutboxMails and refreshLocalMails skip the key, and getSendProgress reads its count.
     */
    final Map<String, ProgressReporter> progressReporters = new HashMap<String, ProgressReporter>();
    /**
     * Keys whose send was asked to stop through cancelSend. isSendCancelled answers from this set.
     */
    final Set<String> cancelledIds = new HashSet<String>();
    /**
     * Replied keys whose \Answered task has been submitted, so refreshReplyStates does not submit
     * a second task for the same key.
     */
    final Set<String> statePendings = new HashSet<String>();
    /**
     * Per folder, whether the last load reported more mails on the server. A folder with no entry
     * reads as false.
     */
    final Map<Long, Boolean> hasMore = new HashMap<Long, Boolean>();
    /**
     * Folder ids with a refresh queued on the serial executor. A second request for a folder
     * already in the set is dropped.
     */
    final Set<Long> refreshRequests = new HashSet<Long>();
    /**
     * The same for load-more requests. The two sets are kept apart, so a refresh and a load-more
     * of one folder can both be queued.
     */
    final Set<Long> loadMoreRequests = new HashSet<Long>();
    final AtomicBoolean refreshAll = new AtomicBoolean(false);

    // Save scheduling
    boolean flushPending = false;
    Future<?> scheduledFlush;
    /**
     * True from startActions until the action chain ends. While it is set, startActions and
     * scheduleFlush only set flushPending, so two chains never run at once for this cache.
     */
    boolean actionsRunning = false;
    /**
     * Each flag and future pair below belongs to one save task. The flag is set when the task is
     * posted and stops a second task of that kind from being posted while it is set.
     */
    boolean syncListScheduled = false;
    Future<?> syncListFuture;
    boolean folderValuesScheduled = false;
    Future<?> folderValuesFuture;
    boolean attachmentsScheduled = false;
    Future<?> attachmentFuture;
    boolean copyIdScheduled = false;
    Future<?> copyIdFuture;
    boolean copySetScheduled = false;
    Future<?> copySetFuture;
    /**
     * Folder ids with a remote_mail save (CancelFutureTask) already posted, so each folder has at
     * most one queued.
     */
    final Set<Long> pendingFolderSaves = new HashSet<Long>();
    final Map<Long, Future<?>> folderSaveFutures = new HashMap<Long, Future<?>>();

    // Listeners and the pending sets that keep one notice of each kind queued
    final Set<RemovedListener> removedListeners = new LinkedHashSet<RemovedListener>();
    /**
     * Told when loading ends. addMailChangeListener and addStateListener both add to this one set.
     */
    final Set<IdCallback> idCallbacks = new LinkedHashSet<IdCallback>();
    boolean idCallbacksScheduled = false;
    final Set<IdListener> idListeners = new LinkedHashSet<IdListener>();
    boolean idListenersScheduled = false;
    final Set<ProgressCallback> progressCallbacks = new LinkedHashSet<ProgressCallback>();
    boolean progressCallbacksScheduled = false;
    final Set<ProgressListener> progressListeners = new LinkedHashSet<ProgressListener>();
    final Set<ProgressObserver> progressObservers = new LinkedHashSet<ProgressObserver>();
    final Set<MessageListener> messageListeners = new LinkedHashSet<MessageListener>();
    /**
     * Each pending set below holds the folder ids, or msg ids, that already have a notice task of
     * its kind posted. add returns false for an id that is already there, so at most one task per
     * id and kind is queued.
     */
    final Set<Long> pendingRemovals = new HashSet<Long>();
    final Set<Long> pendingFlags = new HashSet<Long>();
    final Set<Long> pendingFailures = new HashSet<Long>();
    final Set<Long> pendingIndexes = new HashSet<Long>();
    final Set<Long> pendingProgress = new HashSet<Long>();
    final Set<String> pendingMessages = new HashSet<String>();
    final Set<String> pendingMessageChanged = new HashSet<String>();
    final Set<String> pendingMessageFlags = new HashSet<String>();
    final Set<String> pendingMessageIndexes = new HashSet<String>();
    final Set<String> pendingMessageRemoved = new HashSet<String>();
    final Set<String> pendingMessageTypes = new HashSet<String>();

    private AccountMailCache(long accountId) {
        this.accountId = accountId;
        // Both handlers are bound to the main looper explicitly, so they work whatever thread
        // first calls forAccount.
        this.handler = new SyncHandler(this, Looper.getMainLooper());
        this.uiHandler = new Handler(Looper.getMainLooper());
        this.accountManager = AccountManager.getInstance();
        this.folderSource = FolderCache.getInstance(accountId);
        this.attachmentLoader = MailContentCache.getInstance(accountId);
        this.messageStore = UserContentCache.getInstance(accountId);
        this.headerCache = MsgIdHeaderCache.getInstance(accountId);
        this.networkType = NetworkMonitor.INSTANCE.getCurrentNetwork();
        this.networkBinder = new CallbackBinder(this);
        NetworkMonitor.INSTANCE.addListener(networkBinder);
        // The stored mails load on a worker and arrive as handler message 1.
        ThreadPools.submitDefault(new MailDataLoader(this));
    }

    /**
     * Returns the account's one cache and makes it on the first call. The method is synchronized
     * on the class, so two threads asking for the same id at once get the same instance.
     */
    public static synchronized AccountMailCache forAccount(long accountId) {
        AccountMailCache cache = instances.get(accountId);
        if (cache == null) {
            cache = new AccountMailCache(accountId);
            instances.put(accountId, cache);
        }
        return cache;
    }

    // ---------------------------------------------------------------- state

    boolean isLoaded() {
        return loaded;
    }

    /**
     * The public twin of isLoaded, for callers outside the package.
     */
    public boolean isReady() {
        return loaded;
    }

    /** While a screen shows this account, refreshes re-read the whole list, not only new mails. */
    public void setLoading(boolean loading) {
        refreshAll.set(loading);
    }

    boolean hasFolder(long folderId) {
        return folderSource.hasFolder(folderId);
    }

    /** True when the last load of the folder said the server has more mails. */
    public boolean hasMoreOnServer(long folderId) {
        // Boolean.TRUE.equals gives false both for a folder that was never loaded (null) and for a
        // stored false.
        return Boolean.TRUE.equals(hasMore.get(folderId));
    }

    // ---------------------------------------------------------------- listeners

    public void addFolderChangeListener(RemovedListener listener) {
        // Null is ignored. The LinkedHashSet keeps the order of adding and holds a listener only
        // once however often it is added; the other add methods behave the same way.
        if (listener != null) removedListeners.add(listener);
    }

    public void removeFolderChangeListener(RemovedListener listener) {
        removedListeners.remove(listener);
    }

    public void addMailChangeListener(IdCallback listener) {
        if (listener != null) idCallbacks.add(listener);
    }

    public void addStateListener(IdCallback listener) {
        // Uses the same set as addMailChangeListener, so state listeners and mail-change listeners
        // form one list and are removed by removeMailChangeListener.
        addMailChangeListener(listener);
    }

    public void removeMailChangeListener(IdCallback listener) {
        idCallbacks.remove(listener);
    }

    public void addSendListener(MessageListener listener) {
        if (listener != null) messageListeners.add(listener);
    }

    public void removeSendListener(MessageListener listener) {
        messageListeners.remove(listener);
    }

    public void addSyncListener(ProgressObserver listener) {
        if (listener != null) progressObservers.add(listener);
    }

    public void removeSyncListener(ProgressObserver listener) {
        progressObservers.remove(listener);
    }

    /** Told (ProgressListener) how a load of the next page ends: app.folder.MailFolder.load. */
    public void addLoadMoreListener(ProgressListener listener) {
        if (listener != null) progressListeners.add(listener);
    }

    public void removeLoadMoreListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    /** Loads the next page of the folder from the server. */
    public void loadNextPage(long folderId) {
        // refresh false selects the load-more request set; the priority is 0.
        requestLoadFolder(folderId, false, 0);
    }

    /** Told (ProgressCallback.onId) when thread numbers or counts change: MailDetailActivity. */
    public void addProgressCallback(ProgressCallback listener) {
        if (listener != null) progressCallbacks.add(listener);
    }

    public void removeProgressCallback(ProgressCallback listener) {
        progressCallbacks.remove(listener);
    }

    // ---------------------------------------------------------------- notices

    /** Loading ended (IdCallback). */
    void postStateChanged() {
        // However often a load end is reported before the task runs, the flag keeps one
        // NotifyCallbacksTask queued.
        if (!idCallbacksScheduled) {
            idCallbacksScheduled = true;
            handler.post(new NotifyCallbacksTask(this));
        }
    }

    /** Thread numbers or counts changed. */
    void postSyncChanged() {
        if (!progressCallbacksScheduled) {
            progressCallbacksScheduled = true;
            handler.post(new NotifyListenersTask(this));
        }
    }

    /** The local mails changed: they are saved and IdListeners hear of it. */
    void postMailListChanged() {
        // The save is scheduled on every call. Only the IdListener notice is held to one queued
        // task by its flag.
        scheduleFlush();
        if (!idListenersScheduled) {
            idListenersScheduled = true;
            handler.post(new NotifyEventsTask(this));
        }
    }

    /** The outbox changed: it is saved. */
    void postOutboxChanged() {
        if (!syncListScheduled) {
            syncListScheduled = true;
            handler.post(new SyncListTask(this));
        }
    }

    /** The send-failed ids changed: they are saved. */
    void postFlagsChanged() {
        if (!copySetScheduled) {
            copySetScheduled = true;
            handler.post(new CopySetTask(this));
        }
    }

    /** The forwarded ids changed: they are saved. */
    void postForwardedChanged() {
        if (!copyIdScheduled) {
            copyIdScheduled = true;
            handler.post(new CopyIdSetTask(this));
        }
    }

    /** The replied entries changed: they are saved. */
    void postReplyChanged() {
        if (!folderValuesScheduled) {
            folderValuesScheduled = true;
            handler.post(new CollectValuesTask(this));
        }
    }

    /** The queued actions changed: they are saved. */
    void postActionsChanged() {
        if (!attachmentsScheduled) {
            attachmentsScheduled = true;
            handler.post(new CollectAttachmentTask(this));
        }
    }

    void postFolderChanged(long folderId) {
        // add returns false while the folder is still in pendingRemovals, so repeated changes to
        // one folder post one RemoveAndNotifyTask.
        if (pendingRemovals.add(folderId)) {
            handler.post(new RemoveAndNotifyTask(this, folderId));
        }
    }

    /** A refresh failed with errorCode (ProgressObserver.onProgress). */
    void postCountAction(long folderId, int errorCode) {
        // While a failure notice for the folder is queued, a later failure is dropped, not merged.
        // Only the first error code reaches the observers.
        if (pendingIndexes.add(folderId)) {
            handler.post(new NotifyIndexTask(this, folderId, errorCode));
        }
    }

    /** A refresh succeeded with count new mails (ProgressObserver.onProgressDetailed). */
    void postRefreshSucceeded(long folderId, int count, boolean more) {
        // Likewise, a second success for the same folder with other counts is dropped while the
        // first notice is queued. The same holds for postFolderAction and postLoadMoreFailed.
        if (pendingProgress.add(folderId)) {
            handler.post(new NotifyProgressTask(this, folderId, count, more));
        }
    }

    /** A load-more succeeded (ProgressListener.onProgressDetailed). */
    void postFolderAction(long folderId, int count, boolean more) {
        if (pendingFlags.add(folderId)) {
            handler.post(new NotifyFlagTask(this, folderId, count, more));
        }
    }

    /** A load-more failed (ProgressListener.onProgress). */
    void postLoadMoreFailed(long folderId, int errorCode) {
        if (pendingFailures.add(folderId)) {
            handler.post(new NotifyKeyTask(this, folderId, errorCode));
        }
    }

    void postSendStarted(MessageHeader header) {
        // Send notices are held to one queued task per mail id and per kind. A start, a progress
        // step, a cancel and a result for one mail each have their own set.
        if (pendingMessages.add(header.getMsgId())) {
            handler.post(new NotifyMessageTask(this, header));
        }
    }

    void updateSendState(MessageHeader header, int percent) {
        // While one progress notice for the mail is queued, later percentages are dropped, so
        // listeners can miss intermediate steps.
        if (pendingMessageIndexes.add(header.getMsgId())) {
            handler.post(new NotifyMessageIndexTask(this, header, percent));
        }
    }

    void postCancelRequested(MessageHeader header) {
        if (pendingMessageRemoved.add(header.getMsgId())) {
            handler.post(new NotifyMessageRemovedTask(this, header));
        }
    }

    void updateCancelResult(MessageHeader header) {
        if (pendingMessageChanged.add(header.getMsgId())) {
            handler.post(new NotifyMessageChangedTask(this, header));
        }
    }

    void updateSendResult(MessageHeader header, boolean cancelled) {
        if (pendingMessageFlags.add(header.getMsgId())) {
            handler.post(new NotifyMessageFlagTask(this, header, cancelled));
        }
    }

    void updateSendError(MessageHeader header, int errorCode) {
        if (pendingMessageTypes.add(header.getMsgId())) {
            handler.post(new NotifyMessageTypeTask(this, header, errorCode));
        }
    }

    /** Runs on the handler after a folder was dropped (removed) or needs a reload. */
    static void notifyRefreshState(AccountMailCache cache, long folderId, boolean removed) {
        // With removed false only a refresh of the folder is queued, and that works before loading
        // too. With removed true, nothing happens until the cache has loaded.
        if (!removed) {
            cache.requestLoadFolder(folderId, true, 0);
            return;
        }
        if (!cache.isLoaded()) {
            return;
        }
        // The folder's server list and paging state are forgotten.
        cache.folderMessages.remove(folderId);
        cache.hasMore.remove(folderId);
        boolean changed = false;
        Iterator<MailRecord> it = cache.mailRecords.values().iterator();
        while (it.hasNext()) {
            MailRecord record = it.next();
            // record.id is the source folder and record.sequence the move target (-1 for none). So
            // both a change queued in the removed folder and a move into it are dropped, for
            // example a record 3>7 when folder 7 goes.
            if (record.id == folderId || record.sequence == folderId) {
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            cache.postActionsChanged();
        }
        cache.updateUnreadCounts();
        // Threads and counts are recomputed and the folder's listeners are told, even when no
        // record was dropped.
        cache.postFolderChanged(folderId);
    }

    // ---------------------------------------------------------------- loading folders

    public void loadMoreFolder(long folderId) {
        // A refresh of the folder, as AccountFolderSync asks for it for each folder with sync on.
        requestLoadFolder(folderId, true, 0);
    }

    /**
     * Queues a refresh (or a load of the next page) of the folder on the account's serial
     * executor, once per folder at a time. Before the cache has loaded, the request comes back
     * through PostRefreshTask.
     */
    void requestLoadFolder(long folderId, boolean refresh, int priority) {
        if (!isLoaded()) {
            ThreadPools.schedule(new PostRefreshTask(this, folderId), 200, TimeUnit.MILLISECONDS);
            return;
        }
        // refresh picks the set: true uses refreshRequests, false uses loadMoreRequests. The
        // priority argument plays no part in this choice.
        Set<Long> requests = refresh ? refreshRequests : loadMoreRequests;
        // add is false when the folder is already in the set, so each folder has at most one
        // refresh and one load-more queued. The task label names which kind of load it is.
        if (requests.add(folderId)) {
            SerialTaskExecutor.getInstance(accountId).execute(new MessageListLoader(this,
                    refresh ? "refresh-folder" : "load-more-folder", refresh, folderId));
        }
    }

    /**
     * After a load: while the folder holds less than a page (20) and the server has more, the next
     * page is requested (refresh false = load more).
     */
    void loadMoreMails(long folderId, boolean refresh, int count) {
        // The list is looked up again here, so the check sees the state after the load's result
        // was applied.
        LinkedHashMap<String, ImapMessage> messages = folderMessages.get(folderId);
        // Example: after a load the folder holds 12 mails and hasMore is true, so the next page is
        // asked for. At 20 or more mails, or once the server reports no more, nothing happens. A
        // folder with no list yet asks as well. count is passed on as the priority.
        if (hasMoreOnServer(folderId) && (messages == null || messages.size() < 20)) {
            requestLoadFolder(folderId, refresh, count);
        }
    }

    /**
     * Local mails of the folder that the loaded server list now holds are dropped, and the list
     * is saved.
     */
    void replaceFolderMails(long folderId, LinkedHashMap<String, ImapMessage> messages) {
        boolean changed = false;
        Iterator<MessageBody> it = bodies.values().iterator();
        while (it.hasNext()) {
            MessageBody body = it.next();
            // Only local mails filed in this folder whose key the new server list holds are
            // dropped. A mail whose APPEND is still running stays until it ends. Example: draft k
            // in folder 3 goes once the refreshed list of folder 3 holds k.
            if (body.getFolderId() == folderId && messages.containsKey(body.getTitle())
                    && !sendingBodies.containsKey(body.getTitle())) {
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            postMailListChanged();
        }
        // The server list is saved whether or not any local mail changed.
        saveFolderCache(folderId);
    }

    /** Drops the folder's queued actions whose mail the server list no longer holds. */
    boolean isThreadPending(long folderId) {
        // A null list, because the folder is not loaded or was dropped, removes every record of
        // the folder.
        LinkedHashMap<String, ImapMessage> messages = folderMessages.get(folderId);
        boolean changed = false;
        Iterator<MailRecord> it = mailRecords.values().iterator();
        while (it.hasNext()) {
            MailRecord record = it.next();
            // Only records whose source is this folder are checked. Moves into the folder are
            // judged by their own source folder.
            if (record.id == folderId && (messages == null || !messages.containsKey(record.subject))) {
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            postActionsChanged();
        }
        return changed;
    }

    /** Saves the folder's server list (remote_mail) through CancelFutureTask. */
    void saveFolderCache(long folderId) {
        // At most one save per folder is queued at a time.
        if (pendingFolderSaves.add(folderId)) {
            handler.post(new CancelFutureTask(this, folderId));
        }
    }

    /**
     * Saves the local mails through PendingTaskRescheduler and runs the queued actions; while the
     * actions run, this waits for their end (ActionTask type 6).
     */
    void scheduleFlush() {
        // Set before the check, so a save asked for while the chain runs is remembered even though
        // nothing is posted now.
        flushPending = true;
        if (actionsRunning) {
            return;
        }
        // The save is posted, and then startActions runs, so a local-mail change also starts the
        // queued server actions.
        handler.post(new PendingTaskRescheduler(this));
        startActions();
    }

    /** Recomputes the thread numbers through MessageSnapshotTask. */
    void updateUnreadCounts() {
        // Every call queues a fresh MessageSnapshotTask on the serial executor; calls made in a
        // row are not merged.
        SerialTaskExecutor.getInstance(accountId).execute(new MessageSnapshotTask(this, "update-threads"));
    }

    /** Drops forwarded and send-failed ids whose mail the cache no longer holds. */
    void removeStaleFlags() {
        // Gathers every key still held anywhere: local mails, the outbox and every folder's server
        // list.
        Set<String> keys = new HashSet<String>(bodies.keySet());
        keys.addAll(pendingSends.keySet());
        for (int i = 0; i < folderMessages.size(); i++) {
            LinkedHashMap<String, ImapMessage> messages = folderMessages.valueAt(i);
            if (messages != null) {
                keys.addAll(messages.keySet());
            }
        }
        // retainAll returns true only when it removed something, so a save is posted only after a
        // real change.
        if (sendFailedKeys.retainAll(keys)) {
            postFlagsChanged();
        }
        if (forwardedKeys.retainAll(keys)) {
            postForwardedChanged();
        }
    }

    /**
     * Both tasks go to the default pool for each folder id, and the pool decides when each runs.
     */
    static void refreshFolders(long accountId, List<Long> folderIds) {
        AccountMailCache cache = forAccount(accountId);
        for (Long folderId : folderIds) {
            ThreadPools.submitDefault(new RemoveMailTask(cache.handler, folderId));
            ThreadPools.submitDefault(new PostRemoveTask(cache, folderId));
        }
    }

    // ---------------------------------------------------------------- queries

    /** The folder's mails as shown: queued actions applied, newest first. */
    public List<AbstractMessage> getMailsInFolder(long folderId) {
        List<AbstractMessage> result = collectMailsInFolder(folderId);
        sortNewestFirst(result);
        return result;
    }

    /** The folder's mails as shown, queued actions applied, in no particular order. */
    private List<AbstractMessage> collectMailsInFolder(long folderId) {
        List<AbstractMessage> result = new ArrayList<AbstractMessage>();
        // Before loading the result is an empty list, which callers can tell from an empty folder
        // only through isLoaded or isReady.
        if (!isLoaded()) {
            return result;
        }
        LinkedHashMap<String, ImapMessage> messages = folderMessages.get(folderId);
        if (messages != null) {
            for (ImapMessage message : messages.values()) {
                // applyRecord overlays queued read and star changes and returns null for mails
                // queued to be deleted or moved out.
                ImapMessage shown = applyRecord(message);
                if (shown != null) {
                    result.add(shown);
                }
            }
        }
        for (MailRecord record : mailRecords.values()) {
            // Mails queued to move into this folder appear here before the server has them. Each
            // is built from its record's header and read/star state, with this folder as local
            // folder and IMAP uid -1.
            if (record.sequence == folderId && record.message != null && !record.deleted) {
                result.add(new ImapMessage(accountId, folderId, record.subject, !record.read, record.starred,
                        record.message, folderId, -1));
            }
        }
        for (MessageBody body : bodies.values()) {
            // A local mail whose key the server list already holds is skipped, so an appended mail
            // is not shown twice before replaceFolderMails drops the local copy.
            if (body.getFolderId() == folderId && (messages == null || !messages.containsKey(body.getTitle()))) {
                result.add(body);
            }
        }
        // A mail being sent is listed in its folder (the drafts) until the send ends.
        for (RelativeMessage sending : pendingSends.values()) {
            if (sending.getFolderId() == folderId) {
                result.add(sending);
            }
        }
        return result;
    }

    /** Every mail of the account, newest first. */
    public List<AbstractMessage> getUnreadMails() {
        List<AbstractMessage> result = new ArrayList<AbstractMessage>();
        // Walks the folders folderSource lists now. Mails of a folder that it no longer lists are
        // left out even when their server list is still cached.
        for (MailFolder folder : folderSource.getFolders()) {
            result.addAll(collectMailsInFolder(folder.getRowId()));
        }
        sortNewestFirst(result);
        return result;
    }

    public int getUnreadCount(long folderId) {
        int count = 0;
        // Counts after queued actions are applied, so a mail queued as read, deleted or moved out
        // no longer counts.
        for (AbstractMessage message : collectMailsInFolder(folderId)) {
            if (message.isUnread()) {
                count++;
            }
        }
        return count;
    }

    /** The folder's mails (every folder's when folderId is -1) grouped by thread, newest first. */
    public List<MessageBatch> getAccountKey(long folderId) {
        List<AbstractMessage> messages = folderId == -1 ? getUnreadMails() : getMailsInFolder(folderId);
        LinkedHashMap<Integer, List<AbstractMessage>> threads = new LinkedHashMap<Integer, List<AbstractMessage>>();
        // Lone mails get -1, -2 and so on, while new numbers from assignThreadIds start at 1 or
        // above. Batches keep the order of first appearance in the newest-first list. Example: m1
        // (thread 4), m2 (no number), m3 (thread 4) give batch 4 [m1, m3], then batch -1 [m2].
        int next = -1;
        for (AbstractMessage message : messages) {
            Integer thread = threadIds.get(message.getTitle());
            if (thread == null) {
                // A mail without a thread number stands alone.
                thread = next--;
            }
            List<AbstractMessage> items = threads.get(thread);
            if (items == null) {
                items = new ArrayList<AbstractMessage>();
                threads.put(thread, items);
            }
            items.add(message);
        }
        List<MessageBatch> result = new ArrayList<MessageBatch>();
        for (Map.Entry<Integer, List<AbstractMessage>> entry : threads.entrySet()) {
            result.add(new MessageBatch(entry.getKey(), entry.getValue()));
        }
        return result;
    }

    /** The mails of the thread the key belongs to, newest first. */
    public List<AbstractMessage> getMessages(String key) {
        List<AbstractMessage> result = new ArrayList<AbstractMessage>();
        // With no thread number, only the mail with exactly this key matches. Otherwise every mail
        // of the account that shares the number matches, across folders.
        Integer thread = threadIds.get(key);
        for (AbstractMessage message : getUnreadMails()) {
            if (message.getTitle().equals(key)
                    || (thread != null && thread.equals(threadIds.get(message.getTitle())))) {
                result.add(message);
            }
        }
        return result;
    }

    public AbstractMessage getMail(long folderId, String key) {
        // A null or empty key and an unloaded cache both give null. The lookup scans the sorted
        // folder list.
        if (!isLoaded() || TextUtils.isEmpty(key)) {
            return null;
        }
        for (AbstractMessage message : getMailsInFolder(folderId)) {
            if (message.getTitle().equals(key)) {
                return message;
            }
        }
        return null;
    }

    public ImapMessage findRemoteMail(String key) {
        // LongSparseArray keeps its keys sorted, so when a key sits in more than one folder list,
        // the lowest folder id wins.
        for (int i = 0; i < folderMessages.size(); i++) {
            LinkedHashMap<String, ImapMessage> messages = folderMessages.valueAt(i);
            ImapMessage message = messages == null ? null : messages.get(key);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    public Iterable<RelativeMessage> getOutboxMails() {
        // A copy is returned, so the caller can iterate it while sends add or remove outbox
        // entries.
        return new ArrayList<RelativeMessage>(pendingSends.values());
    }

    /** The send progress in percent, or -1 when the key is not being sent. */
    public int getSendProgress(String key) {
        ProgressReporter reporter = progressReporters.get(key);
        return reporter == null ? -1 : reporter.count;
    }

    public boolean isSendCancelled(String key) {
        return cancelledIds.contains(key);
    }

    public boolean isSendFailed(String key) {
        return sendFailedKeys.contains(key);
    }

    public boolean hasReplyState(String key) {
        return replyStates.containsKey(key);
    }

    public boolean isForwarded(String key) {
        return forwardedKeys.contains(key);
    }

    /** The message with its queued read/star state, or null when a delete or move hides it. */
    private ImapMessage applyRecord(ImapMessage message) {
        // Looks up by local folder id and key, the same "folder:key" form that recordKey builds
        // from record.id and record.subject.
        MailRecord record = mailRecords.get(getMailKey(message));
        if (record == null) {
            return message;
        }
        // record.sequence >= 0 means a move is queued. The mail is then listed under the target
        // folder instead, by collectMailsInFolder.
        if (record.deleted || record.sequence >= 0) {
            return null;
        }
        // answered and forwarded mark whether the read and the star state were changed; when a
        // marker is unset, the server's value shows through. Example: the server says unread and
        // the record holds read true with answered TRUE, so the mail is shown as read.
        boolean unread = record.answered != null ? !record.read : message.isUnread();
        boolean flagged = record.forwarded != null ? record.starred : message.isFlagged();
        return new ImapMessage(message.getAccountId(), message.getFolderId(), message.getTitle(), unread, flagged,
                message.getHeader(), message.getLocalFolderId(), message.getImapUid());
    }

    private static void sortNewestFirst(List<AbstractMessage> messages) {
        Collections.sort(messages, new Comparator<AbstractMessage>() {
            @Override
            public int compare(AbstractMessage a, AbstractMessage b) {
                // Compares the dates instead of subtracting them, so dates far apart cannot
                // overflow the int result. Equal dates keep their order because Collections.sort
                // is stable.
                return a.getDate() < b.getDate() ? 1 : (a.getDate() > b.getDate() ? -1 : 0);
            }
        });
    }

    static String getMailKey(ImapMessage message) {
        // Example: local folder 3 and key k give "3:k".
        return message.getLocalFolderId() + ":" + message.getTitle();
    }

    static String recordKey(MailRecord record) {
        // Same form as getMailKey: record.id is the folder and record.subject the mail key.
        return record.id + ":" + record.subject;
    }

    /**
     * Gives each mail key a thread number. Mails that share a Message-ID, In-Reply-To or
     * References entry are one thread; a thread keeps a number it had in previous.
     */
    static Map<String, Integer> assignThreadIds(List<MessageHeader> headers, Map<String, Integer> previous) {
        // Numbers are keyed by header.getMsgId(). Mails linked through any chain of shared ids end
        // in one set, and each set gets one number.
        Map<String, Integer> ids = new HashMap<String, Integer>();
        Map<String, String> parent = new HashMap<String, String>();
        for (MessageHeader header : headers) {
            // Nodes are strings: "k:" plus the mail id for a mail, and "r:" plus the trimmed id
            // for a referenced Message-ID, so a mail id is never taken for a raw Message-ID.
            String root = find(parent, "k:" + header.getMsgId());
            List<String> refs = new ArrayList<String>();
            if (!TextUtils.isEmpty(header.getRawMsgId())) {
                refs.add(header.getRawMsgId());
            }
            refs.addAll(header.getInReplyTo());
            refs.addAll(header.getReferences());
            for (String ref : refs) {
                if (!TextUtils.isEmpty(ref)) {
                    String other = find(parent, "r:" + ref.trim());
                    // Each referenced id's set is hung under this mail's root. Example: A (id a,
                    // raw <x>) makes r:<x> point to k:a. B (id b, In-Reply-To <x>) finds k:a
                    // through r:<x> and points k:a at k:b, so A and B share root k:b.
                    if (!other.equals(root)) {
                        parent.put(other, root);
                    }
                }
            }
        }
        // New numbers start above the highest number in previous, or above 0 when there is none,
        // so a new thread never reuses a number already handed out there.
        int max = 0;
        if (previous != null) {
            for (Integer value : previous.values()) {
                if (value != null && value > max) {
                    max = value;
                }
            }
        }
        Map<String, Integer> rootIds = new HashMap<String, Integer>();
        for (MessageHeader header : headers) {
            String root = find(parent, "k:" + header.getMsgId());
            Integer old = previous == null ? null : previous.get(header.getMsgId());
            // The first mail of a set, in header order, that had a number gives the whole set that
            // number. Later old numbers of the same set are dropped. Example: A had 7 and B had 9,
            // and now they are linked; with A first, both get 7.
            if (old != null && !rootIds.containsKey(root)) {
                rootIds.put(root, old);
            }
        }
        for (MessageHeader header : headers) {
            String root = find(parent, "k:" + header.getMsgId());
            Integer id = rootIds.get(root);
            // A set with no old number gets the next free one. Example: with max 9, the first new
            // set gets 10 and the next one 11.
            if (id == null) {
                id = ++max;
                rootIds.put(root, id);
            }
            ids.put(header.getMsgId(), id);
        }
        return ids;
    }

    /**
     * Follows parent links up to a node that has none. Links are never shortened, so each call
     * walks the whole chain.
     */
    private static String find(Map<String, String> parent, String node) {
        String root = node;
        while (parent.containsKey(root)) {
            root = parent.get(root);
        }
        return root;
    }

    // ---------------------------------------------------------------- read, star, delete, move

    /** As AbstractMessage.isUnread(), the flag holds "unread": callers pass false to mark read. */
    public void setMailRead(long folderId, String key, boolean unread) {
        if (!isLoaded()) {
            // Before loading, the call is resubmitted from the default pool through
            // PostStringTask.
            ThreadPools.submitDefault(new PostStringTask(this, folderId, key, unread));
            return;
        }
        Set<String> keys = new HashSet<String>();
        keys.add(key);
        // changeMails type 1 takes the wanted read state, so unread true queues read false.
        changeMails(folderId, keys, 1, !unread, -1);
    }

    public void setMailsRead(long folderId, Set<String> keys, boolean unread) {
        if (!isLoaded()) {
            ThreadPools.submitDefault(new PostSetTask(this, folderId, keys, unread));
            return;
        }
        changeMails(folderId, keys, 1, !unread, -1);
    }

    public void setMailMarked(long folderId, String key, boolean flagged) {
        if (!isLoaded()) {
            ThreadPools.submitDefault(new PostStringAltTask(this, folderId, key, flagged));
            return;
        }
        Set<String> keys = new HashSet<String>();
        keys.add(key);
        // Type 3: value true flags the mail, false unflags it.
        changeMails(folderId, keys, 3, flagged, -1);
    }

    public void setMailsMarked(long folderId, Set<String> keys, boolean flagged) {
        if (!isLoaded()) {
            ThreadPools.submitDefault(new PostSetAltTask(this, folderId, keys, flagged));
            return;
        }
        changeMails(folderId, keys, 3, flagged, -1);
    }

    void deleteMail(long folderId, String key) {
        if (!isLoaded()) {
            ThreadPools.submitDefault(new PostUpdateRunnable(this, folderId, key));
            return;
        }
        Set<String> keys = new HashSet<String>();
        keys.add(key);
        deleteMailSet(folderId, keys);
    }

    public void deleteMails(long folderId, Set<String> keys) {
        // There is no loaded check here; deleteMailSet does it.
        deleteMailSet(folderId, keys);
    }

    /** Moves the mails to the trash folder; in the trash (or without one) they are deleted. */
    void deleteMailSet(long folderId, Set<String> keys) {
        if (!isLoaded()) {
            ThreadPools.submitDefault(new PostSetUpdateRunnable(this, folderId, keys));
            return;
        }
        List<MailFolder> trash = folderSource.getFoldersByType(FolderType.TRASH);
        // The first folder of type TRASH is used, or -1 when there is none.
        long trashId = trash.isEmpty() ? -1 : trash.get(0).getRowId();
        // Example: with trash folder 9, a delete from folder 4 queues a move 4>9, while a delete
        // in folder 9 itself, or in an account with no trash, queues a real delete.
        if (trashId < 0 || trashId == folderId) {
            changeMails(folderId, keys, 5, true, -1);
        } else {
            changeMails(folderId, keys, 6, true, trashId);
        }
    }

    public void moveMails(long folderId, Set<String> keys, long targetFolderId) {
        if (!isLoaded()) {
            ThreadPools.submitDefault(new PostBatchRunnable(this, folderId, keys, targetFolderId));
            return;
        }
        // Moving into the same folder does nothing, and no record is made.
        if (folderId == targetFolderId) {
            return;
        }
        changeMails(folderId, keys, 6, true, targetFolderId);
    }

    /**
     * Applies a change to the cache at once and queues it for the server: 1 read state, 3 flag,
     * 5 delete, 6 move to targetId. Local mails change in place.
     */
    private void changeMails(long folderId, Set<String> keys, int type, boolean value, long targetId) {
        LinkedHashMap<String, ImapMessage> messages = folderMessages.get(folderId);
        boolean recordsChanged = false;
        boolean bodiesChanged = false;
        for (String key : keys) {
            MessageBody body = bodies.get(key);
            // A local mail counts only when it is filed in folderId. One with the same key in
            // another folder falls through to the server-list lookup.
            if (body != null && body.getFolderId() == folderId) {
                if (type == 5) {
                    bodies.remove(key);
                } else {
                    // Local mails are rebuilt with the new folder or flags. A move only refiles
                    // them and needs no server work.
                    long folder = type == 6 ? targetId : body.getFolderId();
                    boolean unread = type == 1 ? !value : body.isUnread();
                    boolean flagged = type == 3 ? value : body.isFlagged();
                    bodies.put(key, new MessageBody(body.getAccountId(), folder, key, unread, flagged, body.getHeader(),
                            body.getRelativeType(), body.getEarliestAppendTime(), body.isFromSendSucc(), body.getLoadMode()));
                }
                bodiesChanged = true;
                // Local mails never get a MailRecord.
                continue;
            }
            ImapMessage message = messages == null ? null : messages.get(key);
            MailRecord record = mailRecords.get(folderId + ":" + key);
            // A key that is neither a local mail of the folder nor in its loaded server list is
            // skipped without notice.
            if (message == null) {
                continue;
            }
            if (record == null) {
                // The first change of a mail takes a snapshot: folder, key, IMAP uid (kept in
                // size), time, current read and star state, header, and no move (-1).
                record = new MailRecord();
                record.id = folderId;
                record.subject = key;
                record.time = System.currentTimeMillis();
                record.size = message.getImapUid();
                record.read = !message.isUnread();
                record.starred = message.isFlagged();
                record.message = message.getHeader();
                record.sequence = -1;
                mailRecords.put(recordKey(record), record);
            }
            if (type == 1) {
                record.read = value;
                // answered = TRUE marks the read state as changed (saved as is_unread_modified),
                // and read holds the wanted state.
                record.answered = Boolean.TRUE;
            } else if (type == 3) {
                record.starred = value;
                // forwarded = TRUE marks the star state as changed (saved as is_marked_modified).
                record.forwarded = Boolean.TRUE;
            } else if (type == 5) {
                record.deleted = true;
            } else if (type == 6) {
                // A later move replaces an earlier target. A record can be both deleted and moved;
                // the move then wins, because applyRecord hides it, buildActionList skips moved
                // records for every type and buildGroupsNow takes it.
                record.sequence = targetId;
            }
            recordsChanged = true;
        }
        if (bodiesChanged) {
            postMailListChanged();
            // refreshLocalMails then starts the APPEND of any local mail whose time has come and
            // is not already running.
            refreshLocalMails();
        }
        if (recordsChanged) {
            postActionsChanged();
            // The records are saved and the action chain is started, or flagged to run again if it
            // is running.
            startActions();
        }
        // Threads, counts and the folder notice follow every call, even when no key matched.
        updateUnreadCounts();
        postFolderChanged(folderId);
        // A move's target folder is told as well, since its shown list gains the mails.
        if (targetId >= 0) {
            postFolderChanged(targetId);
        }
    }

    /**
     * Runs the queued actions on the server, types 1 to 6 in order; while they run, the chain runs
     * again after its end (through the pending flush).
     */
    void startActions() {
        if (actionsRunning) {
            flushPending = true;
            return;
        }
        actionsRunning = true;
        SerialTaskExecutor.getInstance(accountId).execute(new ActionTask(this, 1));
    }

    /**
     * Types 2 and 4 (unread and unflag) never come from changeMails. buildActionList derives them
     * from a record's wanted state.
     */
    static String typeToString(int type) {
        switch (type) {
            case 1: return "read";
            case 2: return "unread";
            case 3: return "flag";
            case 4: return "unflag";
            case 5: return "delete";
            case 6: return "move";
            default: return "unknown";
        }
    }

    /** Drops queued actions of folders the account no longer has. */
    void cleanupFirstAction() {
        // Removes through the iterator, as a removal from the map inside for-each would throw
        // ConcurrentModificationException. postActionsChanged may run once per removed record, but
        // its flag posts one save.
        Iterator<MailRecord> it = mailRecords.values().iterator();
        while (it.hasNext()) {
            if (!hasFolder(it.next().id)) {
                it.remove();
                postActionsChanged();
            }
        }
    }

    /** Moves to a folder the account no longer has are dropped. */
    void clearMovedActions() {
        for (MailRecord record : mailRecords.values()) {
            // The record keeps its read, star and delete parts; only the move is cancelled, so the
            // mail shows in its source folder again.
            if (record.sequence >= 0 && !hasFolder(record.sequence)) {
                record.sequence = -1;
                postActionsChanged();
            }
        }
    }

    /** Copies of the records that action type 1 to 5 carries out, grouped by folder. */
    List<Pair<MailFolder, List<MailRecord>>> buildActionList(int type) {
        LinkedHashMap<Long, List<MailRecord>> byFolder = new LinkedHashMap<Long, List<MailRecord>>();
        for (MailRecord record : mailRecords.values()) {
            boolean match;
            switch (type) {
                // Types 1 to 4 take records whose state changed and that are neither deleted nor
                // moved, and the wanted state picks the side. Example: answered TRUE with read
                // false matches type 2, not type 1.
                case 1: match = record.answered != null && record.read && !record.deleted && record.sequence < 0; break;
                case 2: match = record.answered != null && !record.read && !record.deleted && record.sequence < 0; break;
                case 3: match = record.forwarded != null && record.starred && !record.deleted && record.sequence < 0; break;
                case 4: match = record.forwarded != null && !record.starred && !record.deleted && record.sequence < 0; break;
                // Any other type is the delete: a deleted record with no move queued.
                default: match = record.deleted && record.sequence < 0; break;
            }
            if (match) {
                List<MailRecord> list = byFolder.get(record.id);
                if (list == null) {
                    list = new ArrayList<MailRecord>();
                    byFolder.put(record.id, list);
                }
                // The worker gets copies, so the main thread can keep changing the live records.
                // applyAction compares copy and record afterwards.
                list.add(record.copy());
            }
        }
        List<Pair<MailFolder, List<MailRecord>>> result = new ArrayList<Pair<MailFolder, List<MailRecord>>>();
        for (Map.Entry<Long, List<MailRecord>> entry : byFolder.entrySet()) {
            MailFolder folder = folderSource.getFolder(entry.getKey());
            // Records of a folder that folderSource no longer knows are left out and stay queued
            // until cleanupFirstAction or a folder removal drops them.
            if (folder != null) {
                result.add(new Pair<MailFolder, List<MailRecord>>(folder, entry.getValue()));
            }
        }
        return result;
    }

    /** Copies of the move records, grouped by source and target folder. */
    List<Pair<Pair<MailFolder, MailFolder>, List<MailRecord>>> buildGroupsNow() {
        LinkedHashMap<String, List<MailRecord>> groups = new LinkedHashMap<String, List<MailRecord>>();
        for (MailRecord record : mailRecords.values()) {
            if (record.sequence >= 0) {
                // A group key such as "4>9" (source>target) makes each pair of folders one batch.
                String group = record.id + ">" + record.sequence;
                List<MailRecord> list = groups.get(group);
                if (list == null) {
                    list = new ArrayList<MailRecord>();
                    groups.put(group, list);
                }
                list.add(record.copy());
            }
        }
        List<Pair<Pair<MailFolder, MailFolder>, List<MailRecord>>> result = new ArrayList<Pair<Pair<MailFolder, MailFolder>, List<MailRecord>>>();
        for (List<MailRecord> list : groups.values()) {
            // All records of a group share source and target, so the first one stands for all. A
            // group with an unknown folder is skipped and stays queued.
            MailFolder source = folderSource.getFolder(list.get(0).id);
            MailFolder target = folderSource.getFolder(list.get(0).sequence);
            if (source != null && target != null) {
                result.add(new Pair<Pair<MailFolder, MailFolder>, List<MailRecord>>(
                        new Pair<MailFolder, MailFolder>(source, target), list));
            }
        }
        return result;
    }

    private static List<Pair<String, Long>> toPairs(List<MailRecord> records) {
        List<Pair<String, Long>> pairs = new ArrayList<Pair<String, Long>>();
        for (MailRecord record : records) {
            // The server calls get each mail as (key, IMAP uid); the uid was kept in record.size.
            pairs.add(new Pair<String, Long>(record.subject, record.size));
        }
        return pairs;
    }

    /** The records whose key is in done. */
    private static List<MailRecord> succeeded(List<MailRecord> records, List<String> done) {
        List<MailRecord> result = new ArrayList<MailRecord>();
        // A null result from a server call counts as nothing done.
        if (done == null) {
            return result;
        }
        Set<String> keys = new HashSet<String>(done);
        for (MailRecord record : records) {
            if (keys.contains(record.subject)) {
                result.add(record);
            }
        }
        return result;
    }

    /** Action types 1 to 5 on the server (worker thread); returns the records carried out. */
    List<MailRecord> executeAction(int type, Account account, List<Pair<MailFolder, List<MailRecord>>> groups) {
        List<MailRecord> result = new ArrayList<MailRecord>();
        for (Pair<MailFolder, List<MailRecord>> group : groups) {
            // Each folder's records go in one call, addressed by the folder's server name.
            String folderName = group.first.getServerName();
            List<Pair<String, Long>> pairs = toPairs(group.second);
            List<String> done;
            switch (type) {
                case 1: done = ImapMailServerAccess.setMailReadInPages(account, folderName, pairs); break;
                case 2: done = ImapMailServerAccess.setMailUnreadInPages(account, folderName, pairs); break;
                case 3: done = ImapMailServerAccess.setMailFlaggedInPages(account, folderName, pairs); break;
                case 4: done = ImapMailServerAccess.setMailUnmarkedInPages(account, folderName, pairs); break;
                default: done = ImapMailServerAccess.deleteMailInPages(account, folderName, pairs); break;
            }
            // Only the records whose key the server call returned count as carried out.
            result.addAll(succeeded(group.second, done));
        }
        return result;
    }

    /** Moves on the server (worker thread): copy to the target, then delete from the source. */
    List<MailRecord> executeMoves(Account account, List<Pair<Pair<MailFolder, MailFolder>, List<MailRecord>>> groups) {
        List<MailRecord> result = new ArrayList<MailRecord>();
        for (Pair<Pair<MailFolder, MailFolder>, List<MailRecord>> group : groups) {
            MailFolder source = group.first.first;
            MailFolder target = group.first.second;
            List<MailRecord> copied = succeeded(group.second,
                    ImapMailServerAccess.copyMailInPages(account, source, toPairs(group.second), target));
            if (!copied.isEmpty()) {
                // Only mails whose copy was confirmed are deleted from the source, so a mail whose
                // copy failed stays where it was.
                ImapMailServerAccess.deleteMailInPages(account, source.getServerName(), toPairs(copied));
            }
            // The copied mails count as moved even if the delete that follows fails.
            result.addAll(copied);
        }
        return result;
    }

    /** Applies carried-out actions of type 1 to 5 to the cache and the stored lists. */
    void applyAction(int type, List<MailRecord> done) {
        List<Pair<Long, String>> pairs = new ArrayList<Pair<Long, String>>();
        for (MailRecord copy : done) {
            String key = recordKey(copy);
            // The live record, which may have changed since its copy was taken.
            MailRecord record = mailRecords.get(key);
            LinkedHashMap<String, ImapMessage> messages = folderMessages.get(copy.id);
            ImapMessage message = messages == null ? null : messages.get(copy.subject);
            pairs.add(new Pair<Long, String>(copy.id, copy.subject));
            // A carried-out delete drops the mail from the folder list and removes its whole
            // record.
            if (type == 5) {
                if (messages != null) {
                    messages.remove(copy.subject);
                }
                mailRecords.remove(key);
            } else {
                if (message != null) {
                    // The list entry takes the state now on the server. Each of types 1 to 4 sets
                    // exactly one flag and keeps the other.
                    boolean unread = type == 1 ? false : (type == 2 ? true : message.isUnread());
                    boolean flagged = type == 3 ? true : (type == 4 ? false : message.isFlagged());
                    messages.put(copy.subject, new ImapMessage(message.getAccountId(), message.getFolderId(), message.getTitle(),
                            unread, flagged, message.getHeader(), message.getLocalFolderId(), message.getImapUid()));
                }
                // Only the part that was carried out is cleared; a newer change stays queued.
                if (record != null) {
                    // Example: a mail was marked read and the read ran (copy.read true), but
                    // meanwhile it was marked unread (record.read false). answered stays set, so a
                    // later type 2 pass runs.
                    if ((type == 1 || type == 2) && record.read == copy.read) {
                        record.answered = null;
                    }
                    if ((type == 3 || type == 4) && record.starred == copy.starred) {
                        record.forwarded = null;
                    }
                    // A record with nothing left to do is removed.
                    if (record.answered == null && record.forwarded == null && !record.deleted && record.sequence < 0) {
                        mailRecords.remove(key);
                    }
                }
            }
            // One folder notice per copy, held to one queued task per folder by pendingRemovals.
            postFolderChanged(copy.id);
        }
        // The stored rows are updated on a worker by a task chosen per type, each given the
        // (folder id, key) pairs that were done.
        switch (type) {
            case 1: ThreadPools.submitDefault(new DeleteMessagesTask(this, pairs)); break;
            case 2: ThreadPools.submitDefault(new MoveMessagesTask(this, pairs)); break;
            case 3: ThreadPools.submitDefault(new MarkReadTask(this, pairs)); break;
            case 4: ThreadPools.submitDefault(new RemoveMessagesTask(this, pairs)); break;
            default: ThreadPools.submitDefault(new FlagMessagesTask(this, pairs)); break;
        }
        // Saved and recounted even when done is empty.
        postActionsChanged();
        updateUnreadCounts();
    }

    /** Applies carried-out moves: the mail leaves the source list and the target is reloaded. */
    void applyMoves(List<MailRecord> done) {
        List<Pair<Long, String>> pairs = new ArrayList<Pair<Long, String>>();
        Set<Long> targets = new HashSet<Long>();
        for (MailRecord copy : done) {
            LinkedHashMap<String, ImapMessage> messages = folderMessages.get(copy.id);
            if (messages != null) {
                // The mail leaves the source list. It appears in the target only after the refresh
                // below.
                messages.remove(copy.subject);
            }
            mailRecords.remove(recordKey(copy));
            pairs.add(new Pair<Long, String>(copy.id, copy.subject));
            // The targets are gathered in a set, so each target folder is refreshed once.
            targets.add(copy.sequence);
            postFolderChanged(copy.id);
        }
        ThreadPools.submitDefault(new FlagMessagesTask(this, pairs));
        for (Long target : targets) {
            requestLoadFolder(target, true, 0);
        }
        postActionsChanged();
        updateUnreadCounts();
    }

    // ---------------------------------------------------------------- replied and forwarded

    /** The key was replied to: the server gets \Answered through MessageCheckTask. */
    void markReplyState(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // entry.unread means \Answered still has to reach the server (stored as is_need_commit).
        // count and time hold the failure count and the last failure time, and both start at 0
        // here.
        FolderEntry entry = new FolderEntry();
        entry.name = key;
        entry.unread = true;
        entry.count = 0;
        entry.time = 0;
        // A second reply to the same key replaces its entry and resets its failure count.
        replyStates.put(key, entry);
        postReplyChanged();
        refreshReplyStates();
    }

    void markForwarded(String key) {
        // add returns false for a key already forwarded, so nothing is saved twice.
        if (!TextUtils.isEmpty(key) && forwardedKeys.add(key)) {
            postForwardedChanged();
        }
    }

    /** Sends \Answered for the replied mails that still need it. */
    void refreshReplyStates() {
        if (!isLoaded()) {
            return;
        }
        Account account = accountManager.getAccountById(accountId);
        if (account == null) {
            return;
        }
        // Folders by row id, for a quick check that a mail's folder still exists.
        LongSparseArray<MailFolder> folders = new LongSparseArray<MailFolder>();
        for (MailFolder folder : folderSource.getFolders()) {
            folders.put(folder.getRowId(), folder);
        }
        for (FolderEntry entry : replyStates.values()) {
            // Skips entries already committed and entries with a task already submitted.
            if (!entry.unread || statePendings.contains(entry.name)) {
                continue;
            }
            List<ImapMessage> messages = new ArrayList<ImapMessage>();
            for (int i = 0; i < folderMessages.size(); i++) {
                LinkedHashMap<String, ImapMessage> map = folderMessages.valueAt(i);
                ImapMessage message = map == null ? null : map.get(entry.name);
                // Each server copy of the key, in any folder, is taken if it has an IMAP uid of 0
                // or more and its folder still exists.
                if (message != null && message.getImapUid() >= 0 && folders.get(message.getLocalFolderId()) != null) {
                    messages.add(message);
                }
            }
            if (!messages.isEmpty()) {
                // Marked pending before the task is submitted, so a call made before the task ends
                // skips the key.
                statePendings.add(entry.name);
                ThreadPools.submitDefault(new MessageCheckTask(this, messages, folders, account, entry.name));
            }
        }
    }

    // ---------------------------------------------------------------- local mails (APPEND)

    /** Appends the local mails whose time has come to their folder on the server. */
    void refreshLocalMails() {
        if (!isLoaded()) {
            return;
        }
        long now = System.currentTimeMillis();
        // Walks a copy of the local mails. A mail is due when its earliest append time has passed,
        // as with a draft saved at "now", and when it is neither being appended nor being sent.
        for (MessageBody body : new ArrayList<MessageBody>(bodies.values())) {
            if (body.getEarliestAppendTime() <= now && !sendingBodies.containsKey(body.getTitle())
                    && !progressReporters.containsKey(body.getTitle())) {
                loadMoveMessage(body);
            }
        }
    }

    /** Starts the sends in the outbox that are not running. */
    void refreshOutboxMails() {
        if (!isLoaded()) {
            return;
        }
        // Walks a copy of the outbox. startSend puts a reporter for each key it starts, so a
        // second call skips those keys.
        for (RelativeMessage message : new ArrayList<RelativeMessage>(pendingSends.values())) {
            if (!progressReporters.containsKey(message.getTitle())) {
                startSend(message);
            }
        }
    }

    /**
     * First step of an APPEND: waits for the mail's content (MoveContentListener), then its
     * attachments (AttachmentListener), then AttachmentCopier appends it. The result is handler
     * message 2.
     */
    void loadMoveMessage(MessageBody body) {
        // Uses the live map, not the passed body, to see whether the local mail still exists.
        if (bodies.get(body.getTitle()) == null) {
            // The local mail is gone (already on the server or deleted): its folder is reloaded.
            requestLoadFolder(body.getFolderId(), true, 0);
            return;
        }
        Account account = accountManager.getAccountById(accountId);
        MailFolder folder = folderSource.getFolder(body.getFolderId());
        if (account == null || folder == null) {
            return;
        }
        // Marked as appending before the content is asked for, so replaceFolderMails and
        // refreshLocalMails leave it alone meanwhile.
        sendingBodies.put(body.getTitle(), body);
        // The listener is added before loadContent is called, so a notice raised by this load
        // finds it.
        attachmentLoader.addContentListener(new MoveContentListener(this, body, account, folder));
        MessageDetail detail = attachmentLoader.loadContent(body.getTitle(), true, body.getFolderId(), body.getFrom());
        if (detail != null) {
            // Already in memory: no content notice will come.
            onMoveContentLoaded(account, folder, body, detail);
        }
    }

    /** The content of a mail to append is there; its attachments are looked up next. */
    void onMoveContentLoaded(Account account, MailFolder folder, MessageBody body, MessageDetail detail) {
        List<MessageInfo> pending = new ArrayList<MessageInfo>();
        SparseArray<String> results = new SparseArray<String>();
        collectAttachments(detail, pending, results);
        // No download needed: the APPEND starts right away.
        if (pending.isEmpty()) {
            onMoveAttachmentsLoaded(account, folder, body, detail, results);
            return;
        }
        attachmentLoader.addAttachmentListener(new AttachmentListener(this, pending, results, account, folder, body, detail));
        for (MessageInfo info : pending) {
            attachmentLoader.loadAttachment(body.getFolderId(), info.getMsgId(), info.getIdInMail());
        }
    }

    void onMoveAttachmentsLoaded(Account account, MailFolder folder, MessageBody body, MessageDetail detail,
                                 SparseArray results) {
        // The APPEND itself runs on the default pool.
        ThreadPools.submitDefault(new AttachmentCopier(this, account, results, body, folder, detail));
    }

    /** After an APPEND the folder is reloaded, so the server copy replaces the local one. */
    void saveMoveAttachment(long folderId, MessageBody source) {
        // The target folder is reloaded, and the source folder too when the mail was filed
        // somewhere else, so both lists take the server's state.
        requestLoadFolder(folderId, true, 0);
        if (source.getFolderId() != folderId) {
            requestLoadFolder(source.getFolderId(), true, 0);
        }
    }

    /** Files of the detail's attachments go to results; those not downloaded yet go to pending. */
    private void collectAttachments(MessageDetail detail, List<MessageInfo> pending, SparseArray<String> results) {
        // A mail without an attachment list adds nothing, so the caller goes straight on.
        if (detail.getAttachments() == null) {
            return;
        }
        for (MessageInfo info : detail.getAttachments()) {
            AttachmentInfo file = attachmentLoader.getFileInfo(info.getMsgId(), info.getIdInMail());
            if (file != null) {
                // Keyed by the attachment's id within the mail.
                results.put(info.getIdInMail(), file.fileName);
            } else {
                pending.add(info);
            }
        }
    }

    // ---------------------------------------------------------------- send and drafts

    /**
     * Sends a new mail. Returns the folder row id it is filed under and its key, or null when the
     * account is unknown. The arguments after the attachments describe the original of a reply or
     * forward, as in MailMessage.
     */
    public Pair<Long, String> sendMail(MailRelativeType relativeType, long folderId, String msgId,
                                       List<MailAddress> to, List<MailAddress> cc, List<MailAddress> bcc,
                                       String subject, String content, String signature, boolean withFooter,
                                       List<LocalAttachment> attachments, LoadMode loadMode,
                                       String relativeMsgId, String relativeRawMsgId,
                                       List<MailAddress> originalFrom, List<MailAddress> originalTo,
                                       List<MailAddress> originalCc, List<MailAddress> originalBcc,
                                       String originalSubject, long originalDate, String originalPlainText,
                                       String originalRawHtml, List<String> attachmentInfos) {
        return storeMail(true, relativeType, folderId, msgId, to, cc, bcc, subject, content, signature, withFooter,
                attachments, loadMode, relativeMsgId, relativeRawMsgId, originalFrom, originalTo, originalCc,
                originalBcc, originalSubject, originalDate, originalPlainText, originalRawHtml, attachmentInfos);
    }

    /** Saves a draft locally; it is appended to the draft folder on the server afterwards. */
    public Pair<Long, String> saveDraftMail(MailRelativeType relativeType, long folderId, String msgId,
                                            List<MailAddress> to, List<MailAddress> cc, List<MailAddress> bcc,
                                            String subject, String content, String signature, boolean withFooter,
                                            List<LocalAttachment> attachments, LoadMode loadMode,
                                            String relativeMsgId, String relativeRawMsgId,
                                            List<MailAddress> originalFrom, List<MailAddress> originalTo,
                                            List<MailAddress> originalCc, List<MailAddress> originalBcc,
                                            String originalSubject, long originalDate, String originalPlainText,
                                            String originalRawHtml, List<String> attachmentInfos) {
        return storeMail(false, relativeType, folderId, msgId, to, cc, bcc, subject, content, signature, withFooter,
                attachments, loadMode, relativeMsgId, relativeRawMsgId, originalFrom, originalTo, originalCc,
                originalBcc, originalSubject, originalDate, originalPlainText, originalRawHtml, attachmentInfos);
    }

    private Pair<Long, String> storeMail(boolean send, MailRelativeType relativeType, long folderId, String msgId,
                                         List<MailAddress> to, List<MailAddress> cc, List<MailAddress> bcc,
                                         String subject, String content, String signature, boolean withFooter,
                                         List<LocalAttachment> attachments, LoadMode loadMode,
                                         String relativeMsgId, String relativeRawMsgId,
                                         List<MailAddress> originalFrom, List<MailAddress> originalTo,
                                         List<MailAddress> originalCc, List<MailAddress> originalBcc,
                                         String originalSubject, long originalDate, String originalPlainText,
                                         String originalRawHtml, List<String> attachmentInfos) {
        // With no known account nothing is stored and null is returned.
        Account account = accountManager.getAccountById(accountId);
        if (account == null) {
            return null;
        }
        // A null type is taken as a new mail.
        if (relativeType == null) {
            relativeType = MailRelativeType.NEW_MAIL;
        }
        List<MailFolder> drafts = folderSource.getFoldersByType(MailConfig.autoSaveFolder);
        // Drafts and sends are filed under the first folder of the configured auto-save type, or
        // under the given folder when there is none. Example: a drafts folder with row id 12 makes
        // the result (12, key).
        long draftId = drafts.isEmpty() ? folderId : drafts.get(0).getRowId();
        // The mail being edited (a draft or a failed send) is replaced by this one.
        if (!TextUtils.isEmpty(msgId) && folderId >= 0 && isLoaded()) {
            Set<String> keys = new HashSet<String>();
            keys.add(msgId);
            // Type 5 through changeMails: a local mail is removed at once, and a server mail gets
            // a queued delete or a move to the trash.
            changeMails(folderId, keys, 5, true, -1);
            // The old key loses its send-failed mark; remove returns true only if the mark was
            // there.
            if (sendFailedKeys.remove(msgId)) {
                postFlagsChanged();
            }
        }

        // Every store gets a fresh key, so a re-saved draft is a new mail and the old one goes
        // through the delete above.
        String key = MailBodyBuilder.generateMessageId();
        long now = System.currentTimeMillis();
        List<MailAddress> from = new ArrayList<MailAddress>();
        // The sender is built from the account's signature and the two parts of its address.
        from.add(new MailAddress(account.getSignature(), account.getEmailAddrHeader(), account.getEmailAddrTail()));
        List<String> inReplyTo = new ArrayList<String>();
        if (!TextUtils.isEmpty(relativeRawMsgId)) {
            // The replied mail's raw Message-ID becomes In-Reply-To, and the header below uses the
            // same list as References.
            inReplyTo.add(relativeRawMsgId);
        }

        // Attachments: local files get ids from 1000 on (their own origin), forwarded ones keep their
        // original id.
        List<MessageInfo> entries = new ArrayList<MessageInfo>();
        SparseArray<String> paths = new SparseArray<String>();
        int next = 1000;
        if (attachments != null) {
            for (LocalAttachment attachment : attachments) {
                if (attachment.isLocal) {
                    File file = attachment.localFile;
                    String name = file.getName();
                    // The type comes from the file's extension, or application/octet-stream when
                    // it is unknown.
                    String[] type = mimeTypeOf(name);
                    // Example: two local files and a forwarded attachment with id 2 get ids 1000,
                    // 1001 and 2.
                    int id = next++;
                    // A local attachment's origin is itself: this mail's key and its own id.
                    entries.add(new MessageInfo(accountId, key, id, name, file.length(), false, "", "base64",
                            type[0], type[1], "attachment", "", key, id));
                    paths.put(id, file.getAbsolutePath());
                } else {
                    MessageInfo origin = attachment.remoteInfo;
                    entries.add(new MessageInfo(accountId, key, origin.getIdInMail(), origin.getFileName(), origin.getSize(),
                            origin.isEmbedded(), origin.getContentId(), origin.getTransferEncoding(), origin.getMimeType(),
                            origin.getMimeSubType(), origin.getDisposition(), "", origin.getMsgId(), origin.getIdInMail()));
                    AttachmentInfo file = attachmentLoader.getFileInfo(origin.getMsgId(), origin.getIdInMail());
                    // A forwarded attachment with no downloaded file gets no path here.
                    if (file != null) {
                        paths.put(origin.getIdInMail(), file.fileName);
                    }
                }
            }
        }
        // Dated now, and marked as having attachments when any entry exists.
        MessageHeader header = new MessageHeader(accountId, key, from, to, cc, bcc, subject, now, key, inReplyTo,
                inReplyTo, !entries.isEmpty());

        // The compose context and the body: MailMessage as the other callers fill it.
        MailMessage userContent = new MailMessage(accountId, key, relativeType, content, signature, withFooter,
                relativeMsgId, relativeRawMsgId, originalFrom, originalTo, originalCc, originalBcc, originalSubject,
                originalDate, originalPlainText, originalRawHtml, attachmentInfos);
        // The content and the attachment lists are handed to the loaders first; startSend, called
        // later in this method, asks attachmentLoader.loadContent for the same key.
        messageStore.cacheContent(userContent);
        attachmentLoader.putPendingContent(key, from.get(0));
        attachmentLoader.setPendingSubject(key, subject);
        attachmentLoader.putAttachments(key, entries, paths);
        ThreadPools.submitDefault(new AttachmentCacheTask(this, content, signature, withFooter, relativeType,
                userContent, account, paths, key, entries));

        if (!send) {
            // A draft is read, unflagged, due for APPEND at once (earliest append time = now) and
            // not from a successful send.
            MessageBody body = new MessageBody(accountId, draftId, key, false, false, header, relativeType, now,
                    false, loadMode);
            bodies.put(key, body);
            postMailListChanged();
            updateUnreadCounts();
            postFolderChanged(draftId);
            // The draft is appended once its content is stored.
            handler.postDelayed(new RefreshTask(handler), 1000L);
            return new Pair<Long, String>(draftId, key);
        }

        // A send goes to the outbox, is listed in the drafts folder until it ends, and starts at
        // once.
        RelativeMessage message = new RelativeMessage(accountId, draftId, key, false, false, header, relativeType, loadMode);
        pendingSends.put(key, message);
        postOutboxChanged();
        updateUnreadCounts();
        postFolderChanged(draftId);
        startSend(message);
        return new Pair<Long, String>(draftId, key);
    }

    /** Waits for the content (SendContentListener), then the attachments, then CacheSyncTask sends. */
    private void startSend(RelativeMessage message) {
        // With no account, no reporter is made, so refreshOutboxMails tries the send again on its
        // next call.
        Account account = accountManager.getAccountById(accountId);
        if (account == null) {
            return;
        }
        // The reporter goes in first, marking the send as running.
        ProgressReporter reporter = new ProgressReporter(this, message);
        progressReporters.put(message.getTitle(), reporter);
        // One partial wake lock per cache keeps the CPU on while sends run. It is made and
        // acquired on the first send only.
        if (wakeLock == null) {
            PowerManager power = (PowerManager) LightMailApplication.getInstance().getSystemService(Context.POWER_SERVICE);
            wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AccountMailCache");
            wakeLock.acquire();
        }
        postSendStarted(message.getHeader());
        attachmentLoader.addContentListener(new SendContentListener(this, message, reporter, account));
        MessageDetail detail = attachmentLoader.loadContent(message.getTitle(), true, message.getFolderId(), message.getFrom());
        if (detail != null) {
            onContentLoaded(account, message, detail, reporter);
        }
    }

    void onContentLoaded(Account account, RelativeMessage message, MessageDetail detail, ProgressReporter reporter) {
        List<MessageInfo> pending = new ArrayList<MessageInfo>();
        SparseArray<String> results = new SparseArray<String>();
        collectAttachments(detail, pending, results);
        if (pending.isEmpty()) {
            onAttachmentsLoaded(account, message, detail, results, reporter);
            return;
        }
        attachmentLoader.addAttachmentListener(new SendStateListener(this, pending, reporter, message, results, account, detail));
        for (MessageInfo info : pending) {
            attachmentLoader.loadAttachment(message.getFolderId(), info.getMsgId(), info.getIdInMail());
        }
    }

    void onAttachmentsLoaded(Account account, RelativeMessage message, MessageDetail detail, SparseArray results,
                             ProgressReporter reporter) {
        // Each send runs on its own thread, named after the account.
        Thread thread = new Thread(new CacheSyncTask(this, account, results, message, detail, reporter),
                "send-" + accountId);
        // Set before start, so a cancel that comes right after start finds the thread to
        // interrupt.
        reporter.thread = thread;
        thread.start();
    }

    /** Stops a running send; its result comes back as handler message 5. */
    public void cancelSend(String key) {
        ProgressReporter reporter = progressReporters.get(key);
        if (reporter == null) {
            return;
        }
        // Marked first, so isSendCancelled is true from now on, even before the thread stops.
        cancelledIds.add(key);
        reporter.running = true;
        if (reporter.thread != null) {
            // A send still waiting for content or attachments has no thread yet, so only the marks
            // are set.
            reporter.thread.interrupt();
        }
        postCancelRequested(reporter.task.getHeader());
    }

    private static String[] mimeTypeOf(String name) {
        String type = null;
        // Example: "Report.PDF" gives the extension "pdf". An unknown extension, or a name with no
        // dot, gives application/octet-stream.
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        }
        if (TextUtils.isEmpty(type) || !type.contains("/")) {
            type = "application/octet-stream";
        }
        // split with a limit of 2 returns the type and the subtype, for example ["application",
        // "pdf"].
        return type.split("/", 2);
    }

    // ---------------------------------------------------------------- storage (worker threads)

    private static ContentValues headerValues(long accountId, String key, MessageHeader header) {
        // The fields every mail table shares; each save adds its own columns.
        ContentValues values = new ContentValues();
        values.put("account_id", accountId);
        values.put("msg_id", key);
        values.put("mail_from", AddressSerializer.encodeAll(header.getFrom()));
        values.put("mail_to", AddressSerializer.encodeAll(header.getTo()));
        values.put("mail_cc", AddressSerializer.encodeAll(header.getCc()));
        values.put("mail_bcc", AddressSerializer.encodeAll(header.getBcc()));
        values.put("mail_subject", header.getSubject());
        values.put("mail_date", header.getDate());
        values.put("raw_msg_id", header.getRawMsgId());
        values.put("in_reply_to", UrlListCodec.encodeList(header.getInReplyTo()));
        values.put("mail_reference", UrlListCodec.encodeList(header.getReferences()));
        values.put("maybe_normal_attachment", header.isMaybeNormalAttachment() ? 1 : 0);
        return values;
    }

    /** Reads the HEADER_COLUMNS that start at column start. */
    private static MessageHeader readHeader(long accountId, String key, Cursor cursor, int start) {
        // Reads ten columns from start, in HEADER_COLUMNS order. Callers pass as start the number
        // of columns they select before HEADER_COLUMNS.
        return new MessageHeader(accountId, key,
                AddressSerializer.decodeAll(cursor.getString(start)),
                AddressSerializer.decodeAll(cursor.getString(start + 1)),
                AddressSerializer.decodeAll(cursor.getString(start + 2)),
                AddressSerializer.decodeAll(cursor.getString(start + 3)),
                cursor.getString(start + 4), cursor.getLong(start + 5), cursor.getString(start + 6),
                UrlListCodec.decodeList(cursor.getString(start + 7)),
                UrlListCodec.decodeList(cursor.getString(start + 8)), cursor.getInt(start + 9) != 0);
    }

    private static Cursor query(String sql, long accountId) {
        // The account id is bound to the query's one "?".
        return DatabaseHelper.getDatabase().rawQuery(sql, new String[]{String.valueOf(accountId)});
    }

    static List<MessageBody> loadLocalMails(long accountId) {
        List<MessageBody> result = new ArrayList<MessageBody>();
        // Eight columns come before the header, so readHeader starts at 8; a new column in front
        // shifts that number.
        Cursor cursor = query("SELECT msg_id, folder_id, relative_type, is_unread, is_marked, earliest_append_time, "
                + "is_from_send_succ, attachment_pic_compress_type, " + HEADER_COLUMNS
                + " FROM local_mail WHERE account_id=? AND is_for_send=0 ORDER BY rowid", accountId);
        try {
            while (cursor.moveToNext()) {
                try {
                    String key = cursor.getString(0);
                    result.add(new MessageBody(accountId, cursor.getLong(1), key, cursor.getInt(3) != 0,
                            cursor.getInt(4) != 0, readHeader(accountId, key, cursor, 8),
                            MailRelativeType.fromValue(cursor.getInt(2)), cursor.getLong(5), cursor.getInt(6) != 0,
                            LoadMode.fromValue(cursor.getInt(7))));
                } catch (RuntimeException e) {
                    // A row that no longer makes a mail is skipped.
                }
            }
        } finally {
            // Closed in finally, so the cursor is released even when reading throws.
            cursor.close();
        }
        return result;
    }

    static List<RelativeMessage> loadOutboxMails(long accountId) {
        List<RelativeMessage> result = new ArrayList<RelativeMessage>();
        // Six columns come before the header, so readHeader starts at 6. is_for_send=1 picks the
        // outbox rows of the shared table.
        Cursor cursor = query("SELECT msg_id, folder_id, relative_type, is_unread, is_marked, "
                + "attachment_pic_compress_type, " + HEADER_COLUMNS
                + " FROM local_mail WHERE account_id=? AND is_for_send=1 ORDER BY rowid", accountId);
        try {
            while (cursor.moveToNext()) {
                try {
                    String key = cursor.getString(0);
                    result.add(new RelativeMessage(accountId, cursor.getLong(1), key, cursor.getInt(3) != 0,
                            cursor.getInt(4) != 0, readHeader(accountId, key, cursor, 6),
                            MailRelativeType.fromValue(cursor.getInt(2)), LoadMode.fromValue(cursor.getInt(5))));
                } catch (RuntimeException e) {
                    // skipped
                }
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** The stored server lists (remote_mail), folder by folder in their order. */
    static List<ImapMessage> loadRemoteMails(long accountId) {
        List<ImapMessage> result = new ArrayList<ImapMessage>();
        // Five columns come before the header. Rows are ordered by folder, then by order_id, the
        // position notifyMapValues saved.
        Cursor cursor = query("SELECT msg_id, folder_id, imap_uid, is_unread, is_marked, " + HEADER_COLUMNS
                + " FROM remote_mail WHERE account_id=? ORDER BY folder_id, order_id", accountId);
        try {
            while (cursor.moveToNext()) {
                try {
                    String key = cursor.getString(0);
                    long folderId = cursor.getLong(1);
                    // The folder id is used as the local folder id as well.
                    result.add(new ImapMessage(accountId, folderId, key, cursor.getInt(3) != 0, cursor.getInt(4) != 0,
                            readHeader(accountId, key, cursor, 5), folderId, cursor.getLong(2)));
                } catch (RuntimeException e) {
                    // skipped
                }
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    static List<MailRecord> loadActionTasks(long accountId) {
        List<MailRecord> result = new ArrayList<MailRecord>();
        // Ten columns come before the header, and order_id keeps the order in which
        // saveActionTasks wrote the records.
        Cursor cursor = query("SELECT server_folder_id, msg_id, imap_uid, init_action_time, is_unread, is_marked, "
                + "is_final_deleted, is_unread_modified, is_marked_modified, move_to_folder_id, " + HEADER_COLUMNS
                + " FROM action_task WHERE account_id=? ORDER BY order_id", accountId);
        try {
            while (cursor.moveToNext()) {
                try {
                    MailRecord record = new MailRecord();
                    record.id = cursor.getLong(0);
                    record.subject = cursor.getString(1);
                    record.size = cursor.getLong(2);
                    record.time = cursor.getLong(3);
                    // read is stored inverted, as is_unread.
                    record.read = cursor.getInt(4) == 0;
                    record.starred = cursor.getInt(5) != 0;
                    record.deleted = cursor.getInt(6) != 0;
                    // The modified flags come back as TRUE or null, the same markers changeMails
                    // sets.
                    record.answered = cursor.getInt(7) != 0 ? Boolean.TRUE : null;
                    record.forwarded = cursor.getInt(8) != 0 ? Boolean.TRUE : null;
                    // -1 when no move is queued.
                    record.sequence = cursor.getLong(9);
                    record.message = readHeader(accountId, record.subject, cursor, 10);
                    result.add(record);
                } catch (RuntimeException e) {
                    // skipped
                }
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private static Set<String> loadIds(String table, long accountId) {
        Set<String> result = new HashSet<String>();
        // table is one of the names passed by the two wrappers below.
        Cursor cursor = query("SELECT msg_id FROM " + table + " WHERE account_id=?", accountId);
        try {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    static Set<String> loadForwardedIds(long accountId) {
        return loadIds("forwarded_mail", accountId);
    }

    static Set<String> loadSendFailedIds(long accountId) {
        return loadIds("mail_send_failed", accountId);
    }

    static List<FolderEntry> loadReplyStates(long accountId) {
        List<FolderEntry> result = new ArrayList<FolderEntry>();
        Cursor cursor = query("SELECT msg_id, is_need_commit, commit_failed_time, last_commit_failed_ms "
                + "FROM replied_mail WHERE account_id=?", accountId);
        try {
            while (cursor.moveToNext()) {
                FolderEntry entry = new FolderEntry();
                entry.name = cursor.getString(0);
                // is_need_commit, the failure count and the last failure time map to unread, count
                // and time, as saveReplyStates writes them.
                entry.unread = cursor.getInt(1) != 0;
                entry.count = cursor.getInt(2);
                entry.time = cursor.getLong(3);
                result.add(entry);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private static void delete(String table, long accountId) {
        DatabaseHelper.getDatabase().delete(table, "account_id=?", new String[]{String.valueOf(accountId)});
    }

    static void saveLocalMails(long accountId, List<MessageBody> list) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // The delete and the inserts commit together. An exception skips setTransactionSuccessful,
        // and endTransaction then rolls everything back, leaving the old rows in place.
        db.beginTransactionNonExclusive();
        try {
            // Only non-outbox rows are replaced, so saving drafts leaves the outbox alone, and
            // saveOutboxMails does the reverse.
            db.delete("local_mail", "account_id=? AND is_for_send=0", new String[]{String.valueOf(accountId)});
            for (MessageBody body : list) {
                ContentValues values = headerValues(accountId, body.getTitle(), body.getHeader());
                values.put("folder_id", body.getFolderId());
                values.put("relative_type", body.getRelativeType().getValue());
                values.put("is_unread", body.isUnread() ? 1 : 0);
                values.put("is_marked", body.isFlagged() ? 1 : 0);
                values.put("is_for_send", 0);
                values.put("earliest_append_time", body.getEarliestAppendTime());
                values.put("is_from_send_succ", body.isFromSendSucc() ? 1 : 0);
                values.put("attachment_pic_compress_type", body.getLoadMode().getValue());
                db.insert("local_mail", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    static void saveOutboxMails(long accountId, List<RelativeMessage> list) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.beginTransactionNonExclusive();
        try {
            db.delete("local_mail", "account_id=? AND is_for_send=1", new String[]{String.valueOf(accountId)});
            for (RelativeMessage message : list) {
                ContentValues values = headerValues(accountId, message.getTitle(), message.getHeader());
                values.put("folder_id", message.getFolderId());
                values.put("relative_type", message.getRelativeType().getValue());
                values.put("is_unread", message.isUnread() ? 1 : 0);
                values.put("is_marked", message.isFlagged() ? 1 : 0);
                values.put("is_for_send", 1);
                // Outbox rows always carry an earliest append time of 0 and no send-success mark.
                values.put("earliest_append_time", 0);
                values.put("is_from_send_succ", 0);
                values.put("attachment_pic_compress_type", message.getLoadMode().getValue());
                db.insert("local_mail", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Replaces the stored server list (remote_mail) of one folder. */
    static void notifyMapValues(long accountId, long folderId, List<ImapMessage> list) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.beginTransactionNonExclusive();
        try {
            // Only this folder's rows are replaced, in one transaction.
            db.delete("remote_mail", "account_id=? AND folder_id=?",
                    new String[]{String.valueOf(accountId), String.valueOf(folderId)});
            int order = 0;
            for (ImapMessage message : list) {
                ContentValues values = headerValues(accountId, message.getTitle(), message.getHeader());
                values.put("folder_id", folderId);
                // order_id keeps the list order, which loadRemoteMails reads back.
                values.put("order_id", order++);
                values.put("imap_uid", message.getImapUid());
                values.put("is_unread", message.isUnread() ? 1 : 0);
                values.put("is_marked", message.isFlagged() ? 1 : 0);
                db.insert("remote_mail", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    static void saveActionTasks(long accountId, List<MailRecord> list) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.beginTransactionNonExclusive();
        try {
            delete("action_task", accountId);
            int order = 0;
            for (MailRecord record : list) {
                ContentValues values = headerValues(accountId, record.subject, record.message);
                values.put("server_folder_id", record.id);
                values.put("order_id", order++);
                values.put("imap_uid", record.size);
                values.put("init_action_time", record.time);
                // Stored inverted, as loadActionTasks expects.
                values.put("is_unread", record.read ? 0 : 1);
                values.put("is_marked", record.starred ? 1 : 0);
                values.put("is_final_deleted", record.deleted ? 1 : 0);
                // The changed markers are stored as 1 or 0.
                values.put("is_unread_modified", record.answered != null ? 1 : 0);
                values.put("is_marked_modified", record.forwarded != null ? 1 : 0);
                // The move target, or -1 for none.
                values.put("move_to_folder_id", record.sequence);
                db.insert("action_task", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void saveIds(String table, long accountId, Set<String> ids) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.beginTransactionNonExclusive();
        try {
            delete(table, accountId);
            for (String id : ids) {
                ContentValues values = new ContentValues();
                values.put("account_id", accountId);
                values.put("msg_id", id);
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    static void saveForwardedIds(long accountId, Set<String> ids) {
        saveIds("forwarded_mail", accountId, ids);
    }

    static void saveSendFailedIds(long accountId, Set<String> ids) {
        saveIds("mail_send_failed", accountId, ids);
    }

    static void saveReplyStates(long accountId, List<FolderEntry> list) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.beginTransactionNonExclusive();
        try {
            delete("replied_mail", accountId);
            for (FolderEntry entry : list) {
                ContentValues values = new ContentValues();
                values.put("account_id", accountId);
                values.put("msg_id", entry.name);
                // Mapped as loadReplyStates reads them back.
                values.put("is_need_commit", entry.unread ? 1 : 0);
                values.put("commit_failed_time", entry.count);
                values.put("last_commit_failed_ms", entry.time);
                db.insert("replied_mail", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Sets is_unread / is_marked of stored server mails, given as (folder id, key) pairs. */
    private static void updateRemote(long accountId, List<Pair<Long, String>> pairs, String column, int value) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Each pair is its own update, with no transaction around them. A pair with no stored row
        // changes nothing.
        for (Pair<Long, String> pair : pairs) {
            ContentValues values = new ContentValues();
            values.put(column, value);
            db.update("remote_mail", values, "account_id=? AND folder_id=? AND msg_id=?",
                    new String[]{String.valueOf(accountId), String.valueOf(pair.first), pair.second});
        }
    }

    static void markRead(long accountId, List<Pair<Long, String>> pairs) {
        updateRemote(accountId, pairs, "is_unread", 0);
    }

    static void markUnread(long accountId, List<Pair<Long, String>> pairs) {
        updateRemote(accountId, pairs, "is_unread", 1);
    }

    static void markFlagged(long accountId, List<Pair<Long, String>> pairs) {
        updateRemote(accountId, pairs, "is_marked", 1);
    }

    static void unmarkFlagged(long accountId, List<Pair<Long, String>> pairs) {
        updateRemote(accountId, pairs, "is_marked", 0);
    }

    /** Removes stored server mails, given as (folder id, key) pairs. */
    static void deleteMailPairs(long accountId, List<Pair<Long, String>> pairs) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        for (Pair<Long, String> pair : pairs) {
            // One delete per pair, with no transaction around them.
            db.delete("remote_mail", "account_id=? AND folder_id=? AND msg_id=?",
                    new String[]{String.valueOf(accountId), String.valueOf(pair.first), pair.second});
        }
    }

    /** Removes the stored server list and queued actions of a folder. */
    static void requestRemoveMail(long accountId, long folderId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        String[] args = new String[]{String.valueOf(accountId), String.valueOf(folderId)};
        // Both the server list and the queued actions of the folder go.
        db.delete("remote_mail", "account_id=? AND folder_id=?", args);
        db.delete("action_task", "account_id=? AND server_folder_id=?", args);
    }

    static void deleteLocalMails(long accountId) {
        // Only local mails; the outbox rows stay.
        DatabaseHelper.getDatabase().delete("local_mail", "account_id=? AND is_for_send=0",
                new String[]{String.valueOf(accountId)});
    }

    static void deleteOutboxMails(long accountId) {
        // Only the outbox rows; the local mails stay.
        DatabaseHelper.getDatabase().delete("local_mail", "account_id=? AND is_for_send=1",
                new String[]{String.valueOf(accountId)});
    }

    static void deleteRemoteMails(long accountId) {
        delete("remote_mail", accountId);
    }

    static void deleteActionTasks(long accountId) {
        delete("action_task", accountId);
    }

    static void deleteSendFailedIds(long accountId) {
        delete("mail_send_failed", accountId);
    }

    static void deleteReplyStates(long accountId) {
        delete("replied_mail", accountId);
    }

    static void deleteForwardedIds(long accountId) {
        delete("forwarded_mail", accountId);
    }
}
