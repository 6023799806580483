/*
 * Caches mail bodies and attachment metadata per account in three layers: a static LruCache shared
 * by every account, unsynchronized HashMaps on each instance, and two SQLite tables with overflow
 * text files under the app cache directory. getInstance hands out one instance per account id.
 * loadContent, loadAttachment and the other loaders check memory first, then schedule task objects
 * on ThreadPools under the account id. Results and listener callbacks come back through a Handler
 * on the main looper, and each notify method posts its callback only while its key is not yet in
 * its tracking set. The static database helpers convert between rows and MessageInfo or
 * MessageDetail objects, and they depend on the fixed column orders declared in the static block.
 */
package app.attachment2;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.Pair;
import android.util.SparseArray;

import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.helper.CardLayoutBuilder;
import com.syvafen.mail.helper.CardLayouts;
import com.syvafen.mail.helper.MailInfo;
import com.syvafen.mail.util.FileUtil;
import com.syvafen.mail.util.NetworkMonitor;
import com.syvafen.mail.util.NetworkStateListener;
import com.syvafen.mail.util.NetworkType;
import com.syvafen.mail.util.ThreadPools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import account.AccountManager;
import account.AccountMailCache;
import account.FolderCache;
import app.database.AppSettings;
import app.database.DatabaseHelper;
import android.util.LongSparseArray;
import app.mail.model.AbstractMessage;
import app.mail.model.Account;
import app.mail.model.AddressEntry;
import app.mail.model.ImapMessage;
import app.mail.model.ImapMessageRef;
import app.mail.model.MailAddress;
import app.mail.model.MailFolder;
import app.mail.model.MessageDetail;
import app.mail.model.MessageInfo;

public final class MailContentCache {
    /**
     * One cache per account id. getInstance and clearAccount read and change it only while holding
     * the class lock.
     */
    private static final LongSparseArray<MailContentCache> instances = new LongSparseArray<>();
    /**
     * Static, so every account shares it. Keys therefore come from accountKey, which prefixes the
     * account id so that equal msgIds from two accounts never collide.
     */
    static final LruCache<String, MessageDetail> memoryCache;
    /**
     * buildContent reads these by position: 0 msg_id, 1 subject, 2 is_from_file, 3 is_parsed, 4
     * and 5 the two quote offsets. Reordering the array breaks that reader.
     */
    private static final String[] MAIN_COLUMNS;
    /**
     * Queried separately from the same table. buildContent reads index 0 as raw HTML and indexes 1
     * to 3 as the parsed texts, in this order.
     */
    private static final String[] CONTENT_COLUMNS;
    /**
     * Its fourteen positions must match the getString and getInt indexes in buildAttachment, and
     * so also the MessageInfo constructor order used there.
     */
    private static final String[] ATTACHMENT_COLUMNS;
    /**
     * Starts from NetworkMonitor's current value. autoDownloadAttachments only downloads while
     * this equals WIFI.
     */
    NetworkType networkType = NetworkMonitor.INSTANCE.getCurrentNetwork();
    private final NetworkStateListener networkListener = new NetworkChangeListener(this);
    /**
     * getSenders returns an empty list while this is false. The constructor sets it to true at
     * once when the account is not known to AccountManager.
     */
    boolean ready = false;
    /**
     * Attachment lists per msgId, filled by putAttachments. getAttachments and getSenders read
     * them, and clearAccount empties them.
     */
    final Map<String, List<MessageInfo>> attachmentsByMsgId = new HashMap<>();
    /**
     * Downloaded file facts keyed by attachmentKey. getFileInfo drops an entry as soon as its file
     * is missing or unreadable.
     */
    final Map<String, AttachmentInfo> fileInfos = new HashMap<>();
    /**
     * Ids whose content fetch loadContent has already queued. Checked so the same id is not queued
     * twice.
     */
    final Set<String> pendingMsgIds = new HashSet<>();
    /**
     * msgId to folder for priority requests. Its presence also makes isContentCached report true.
     */
    final Map<String, Long> priorityFolderIds = new HashMap<>();
    /**
     * Ids whose attachments preloadContent has already prefetched. It stops a second PageLoadTask
     * for the same message.
     */
    final Set<String> loadedMsgIds = new HashSet<>();
    /**
     * Folder of the request that queued each fetch. A later priority upgrade writes only
     * priorityFolderIds and leaves this value unchanged.
     */
    final Map<String, Long> requestFolderIds = new HashMap<>();
    /**
     * Drafts being assembled through putPendingContent and the setPending methods. While an id has
     * an entry, loadContent returns null and starts no fetch.
     */
    private final Map<String, MailDetail> pendingContents = new HashMap<>();
    /**
     * Attachment downloads in progress, keyed by loadingKey. An entry blocks a duplicate
     * loadAttachment, and its task is cancelled by cancelAttachmentLoad.
     */
    final Map<String, PendingRequest> loadingTasks = new HashMap<>();
    /**
     * Keyed by pairKey of an origin attachment. Each list holds the (msgId, idInMail) copies from
     * restoreAttachmentFile that wait for that origin's download.
     */
    final Map<String, List<Pair<String, Integer>>> msgAttachmentKeys = new HashMap<>();
    /**
     * LinkedHashSet keeps listeners in registration order and ignores a listener added twice.
     */
    final Set<ContentListener> contentListeners = new LinkedHashSet<>();
    final Set<StatusListener> attachmentListeners = new LinkedHashSet<>();
    final Set<ResultListener> senderListeners = new LinkedHashSet<>();
    @SuppressLint("HandlerLeak")
    final Handler handler = new CacheMessageHandler(this, Looper.getMainLooper());
    /**
     * Ids for which autoDownloadAttachments passed the Wi-Fi and setting checks.
     */
    final Set<String> autoDownloadedIds = new HashSet<>();
    /**
     * contentRequestIds and attachmentRequestIds are keyed by msgId only. The five sets after them
     * use notifyKey(msgId, idInMail), so they track each attachment separately.
     */
    final Set<String> contentRequestIds = new HashSet<>();
    final Set<String> attachmentRequestIds = new HashSet<>();
    final Set<String> headerRequestIds = new HashSet<>();
    final Set<String> attachmentLoadIds = new HashSet<>();
    final Set<String> downloadRequestIds = new HashSet<>();
    final Set<String> decodeRequestIds = new HashSet<>();
    final Set<String> saveRequestIds = new HashSet<>();
    /**
     * Set by notifySenders so that only one QueueDrainTask is posted while it stays true.
     */
    boolean cleanupScheduled = false;
    final long accountId;
    /**
     * Used for account lookups and by isStorageReady to decide whether the account still exists.
     */
    final AccountManager preferences;

    static {
        // The in-memory cache gets a tenth of the app's memory class
        int cacheSize = ((ActivityManager) LightMailApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024 / 10;
        // Worked example: a memory class of 256 gives 256 * 1048576 / 10 = 26843545 after integer
        // division.
        memoryCache = new PageLruCache(cacheSize);
        MAIN_COLUMNS = new String[]{"msg_id", "mail_subject", "is_from_file", "is_parsed", "quot_offset_for_plain_text_with_wrap", "quot_offset_for_plain_text_no_wrap"};
        CONTENT_COLUMNS = new String[]{"raw_html_text", "quot_wrapped_html_text", "plain_text_with_wrap", "plain_text_no_wrap"};
        ATTACHMENT_COLUMNS = new String[]{"msg_id", "id_in_mail", "file_name", "file_size", "file_path", "is_embedded", "cid", "transfer_encode", "mime_main_type", "mime_sub_type", "disposition", "imap_index_in_message", "origin_msg_id", "origin_id_in_mail"};
    }

    /**
     * Private: instances come only from getInstance. The network listener is registered first,
     * then initialisation is posted only if the account is present.
     */
    private MailContentCache(long accountId) {
        this.accountId = accountId;
        this.preferences = AccountManager.getInstance();
        NetworkMonitor.INSTANCE.addListener(this.networkListener);
        if (isStorageReady()) {
            scheduleInit();
        } else {
            // With no account to load there is nothing to wait for, so the instance counts as
            // ready immediately.
            this.ready = true;
        }
    }

    /**
     * Returns the same instance for an account id until clearAccount removes it; the next call
     * then builds a fresh one.
     */
    public static synchronized MailContentCache getInstance(long accountId) {
        MailContentCache instance;
        synchronized (MailContentCache.class) {
            instance = instances.get(accountId);
            if (instance == null) {
                instance = new MailContentCache(accountId);
                instances.put(accountId, instance);
            }
        }
        return instance;
    }

    public void addContentListener(ContentListener listener) {
        if (listener != null) {
            this.contentListeners.add(listener);
        }
    }

    public void removeContentListener(ContentListener listener) {
        if (listener != null) {
            this.contentListeners.remove(listener);
        }
    }

    public void addAttachmentListener(StatusListener listener) {
        if (listener != null) {
            this.attachmentListeners.add(listener);
        }
    }

    public void removeAttachmentListener(StatusListener listener) {
        if (listener != null) {
            this.attachmentListeners.remove(listener);
        }
    }

    public void addSenderListener(ResultListener listener) {
        if (listener != null) {
            this.senderListeners.add(listener);
        }
    }

    public void removeSenderListener(ResultListener listener) {
        if (listener != null) {
            this.senderListeners.remove(listener);
        }
    }

    /**
     * Drops the instance, clears its attachment maps and unregisters its network listener.
     * EvictAllTask is scheduled for the account even when no instance existed.
     */
    public static synchronized void clearAccount(long accountId) {
        synchronized (MailContentCache.class) {
            MailContentCache instance = instances.get(accountId);
            instances.remove(accountId);
            if (instance != null) {
                instance.attachmentsByMsgId.clear();
                instance.fileInfos.clear();
                NetworkMonitor.INSTANCE.removeListener(instance.networkListener);
            }
            ThreadPools.executeKeyedDelayed(accountId, new EvictAllTask(accountId), System.currentTimeMillis());
        }
    }

    public void putAttachments(String msgId, List<MessageInfo> attachments, SparseArray<String> paths) {
        if (!TextUtils.isEmpty(msgId) && attachments != null) {
            // The incoming list is copied, so later changes the caller makes to it do not affect
            // the cached list.
            List list = new ArrayList(attachments);
            this.attachmentsByMsgId.put(msgId, list);
            for (MessageInfo attachment : (List<MessageInfo>) list) {
                int idInMail = attachment.getIdInMail();
                // paths must not be null. Attachments without a path in it keep no file info.
                String path = paths.get(idInMail);
                if (!TextUtils.isEmpty(path)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Only the image header is read. Width and height stay at the -1 preset when
                    // the file is not a decodable image or decoding throws.
                    options.inJustDecodeBounds = true;
                    options.outWidth = -1;
                    options.outHeight = -1;
                    try {
                        BitmapFactory.decodeFile(path, options);
                    } catch (Exception e) {
                        options.outWidth = -1;
                        options.outHeight = -1;
                    }
                    // File.length gives 0 when the file does not exist, so a missing file is
                    // recorded with size 0.
                    long length = new File(path).length();
                    AttachmentInfo info = new AttachmentInfo(path, length, options.outWidth, options.outHeight);
                    this.fileInfos.put(attachmentKey(msgId, idInMail), info);
                }
            }
        }
    }

    /**
     * Checks memory only: no database read and no fetch. Returns null once the account is gone or
     * when the id is empty.
     */
    public MessageDetail getContent(String msgId) {
        return (isStorageReady() && !TextUtils.isEmpty(msgId)) ? memoryCache.get(accountKey(msgId)) : null;
    }

    public MessageDetail loadContent(String msgId, boolean priority, long folderId, List<MailAddress> addresses) {
        // Only the first address is passed on. A null or empty list becomes a null sender.
        return loadContent(msgId, priority, folderId, addresses != null && !addresses.isEmpty() ? addresses.get(0) : null);
    }

    public MessageDetail loadContent(String msgId, boolean priority, long folderId, MailAddress address) {
        if (TextUtils.isEmpty(msgId)) {
            throw new IllegalArgumentException("msgId is empty!");
        }
        // Returns the cached detail at once when present. A null result can mean the content is
        // queued, already running, or held as a draft.
        MessageDetail detail = isStorageReady() ? memoryCache.get(accountKey(msgId)) : null;
        if (detail == null) {
            // A draft for this id is still being assembled, so no fetch is started and null is
            // returned.
            if (this.pendingContents.get(msgId) != null) {
                detail = null;
            } else {
                // pendingMsgIds holds queued fetches and priorityFolderIds holds priority requests.
                // A priority request for an id already queued only records its folder and does
                // not queue again. A normal request returns whenever either entry is set.
                boolean contains = this.pendingMsgIds.contains(msgId);
                boolean started = this.priorityFolderIds.get(msgId) != null;
                if (priority) {
                    if (started) {
                        return null;
                    }
                    if (contains) {
                        this.priorityFolderIds.put(msgId, folderId);
                        return null;
                    }
                } else if (started || contains) {
                    return null;
                }
                // The id is marked as queued before the task is scheduled, so any later call for
                // the same id takes the early-return branches above.
                this.pendingMsgIds.add(msgId);
                if (priority) {
                    this.priorityFolderIds.put(msgId, folderId);
                }
                // requestFolderIds keeps the folder of the request that actually queued the fetch.
                this.requestFolderIds.put(msgId, folderId);
                // Runs FetchTask for this id and sender on the account's keyed queue.
                saveContentInBackground(msgId, address);
            }
        }
        return detail;
    }

    public boolean isReady() {
        return this.ready;
    }

    /**
     * Groups mails by their first From address, lower-cased. Each mail is counted once across
     * folders. Each group keeps the display name of its newest mail, for example the name from the
     * mail dated 200 rather than the one dated 100. Returns an empty list until ready.
     */
    public List<AddressEntry> getSenders() {
        List<AddressEntry> list = new ArrayList<>();
        if (this.ready) {
            // Mails come from AccountMailCache, walked folder by folder in FolderCache order.
            AccountMailCache mailCache = AccountMailCache.forAccount(this.accountId);
            FolderCache folderCache = FolderCache.getInstance(this.accountId);
            Map map = new HashMap<>();
            Set set = new HashSet();
            Iterator<MailFolder> iterator = folderCache.getFolders().iterator();
            while (iterator.hasNext()) {
                for (AbstractMessage msg : mailCache.getMailsInFolder(iterator.next().getRowId())) {
                    // A mail found in several folders is grouped only the first time its msgId is
                    // seen.
                    if (!set.contains(msg.getMsgId())) {
                        set.add(msg.getMsgId());
                        List<MailAddress> senders = msg.getFrom();
                        if (!senders.isEmpty()) {
                            String localPart = senders.get(0).getLocalPart().toLowerCase(Locale.US);
                            String domain = senders.get(0).getDomain().toLowerCase(Locale.US);
                            String displayName = senders.get(0).getDisplayName();
                            // Senders with an empty local part or domain are skipped entirely.
                            if (!TextUtils.isEmpty(localPart) && !TextUtils.isEmpty(domain)) {
                                String key = localPart + domain;
                                SenderGroup group = (SenderGroup) map.get(key);
                                if (group == null) {
                                    group = new SenderGroup(this);
                                    group.localPart = localPart;
                                    group.domain = domain;
                                    group.displayName = displayName;
                                    group.latestDate = msg.getDate();
                                    map.put(key, group);
                                } else if (group.latestDate < msg.getDate()) {
                                    group.latestDate = msg.getDate();
                                    group.displayName = displayName;
                                }
                                // Only attachments already in attachmentsByMsgId count, and
                                // embedded parts are skipped. Folder id and date come from the
                                // mail.
                                List<MessageInfo> list2 = this.attachmentsByMsgId.get(msg.getMsgId());
                                if (list2 != null) {
                                    for (MessageInfo attachment : list2) {
                                        if (!attachment.isEmbedded()) {
                                            group.parts.add(new app.mail.model.AttachmentInfo(attachment.getAccountId(), attachment.getMsgId(), attachment.getIdInMail(), msg.getFolderId(), attachment.getFileName(), attachment.getSize(), msg.getDate(), attachment.getMimeType(), attachment.getMimeSubType()));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            for (SenderGroup group : (Collection<SenderGroup>) map.values()) {
                // A sender whose mails have no non-embedded attachments is left out. The list
                // follows HashMap order, so it is unordered.
                if (!group.parts.isEmpty()) {
                    list.add(new AddressEntry(group.localPart, group.domain, group.displayName, group.parts));
                }
            }
        }
        return list;
    }

    /**
     * Prefetches only when the detail is in memory, has attachments, and this id has not been
     * prefetched before.
     */
    public void preloadContent(long folderId, String msgId) {
        if (!TextUtils.isEmpty(msgId)) {
            MessageDetail detail = memoryCache.get(accountKey(msgId));
            if (detail != null && !detail.getAttachments().isEmpty() && !this.loadedMsgIds.contains(msgId)) {
                this.loadedMsgIds.add(msgId);
                prefetchAttachments(folderId, detail);
            }
        }
    }

    /**
     * Returns null for an empty id, a removed account, or no entry.
     */
    public AttachmentInfo getFileInfo(String msgId, int idInMail) {
        AttachmentInfo info;
        if (TextUtils.isEmpty(msgId) || !isStorageReady()) {
            return null;
        }
        String key = attachmentKey(msgId, idInMail);
        info = this.fileInfos.get(key);
        if (info != null) {
            boolean exists = false;
            if (!TextUtils.isEmpty(info.fileName)) {
                File file = new File(info.fileName);
                if (file.exists() && file.canRead()) {
                    exists = true;
                }
            }
            // A stale entry is removed, so later calls also return null and loadAttachment can
            // download the file again.
            if (!exists) {
                this.fileInfos.remove(key);
                return null;
            }
            return info;
        }
        return info;
    }

    public void putAttachmentPaths(String msgId, Map<Integer, String> paths) {
        // Copies the map into a SparseArray. Every key must be non-null, because each key is
        // unboxed.
        SparseArray files = new SparseArray();
        for (Map.Entry entry : paths.entrySet()) {
            files.put((Integer) entry.getKey(), entry.getValue());
        }
        putAttachmentFiles(msgId, files);
    }

    /**
     * Unlike putAttachments, this does not write fileInfos directly. The bounds probe runs on the
     * caller's thread, and each result is posted to the main handler as a CachePutTask.
     */
    public void putAttachmentFiles(String msgId, SparseArray<String> files) {
        if (!TextUtils.isEmpty(msgId) && files.size() != 0) {
            int i = 0;
            while (i < files.size()) {
                int keyAt = files.keyAt(i);
                String path = files.valueAt(i);
                if (!TextUtils.isEmpty(path)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    options.outWidth = -1;
                    options.outHeight = -1;
                    try {
                        BitmapFactory.decodeFile(path, options);
                    } catch (Exception e) {
                        options.outWidth = -1;
                        options.outHeight = -1;
                    }
                    long length = new File(path).length();
                    AttachmentInfo info = new AttachmentInfo(path, length, options.outWidth, options.outHeight);
                    this.handler.post(new CachePutTask(this, msgId, keyAt, info));
                }
                i++;
            }
        }
    }

    /**
     * Returns -1 when no download is tracked for the attachment; otherwise returns the request's
     * refCount.
     */
    public int getAttachmentStatus(String msgId, int idInMail) {
        if (TextUtils.isEmpty(msgId)) {
            return -1;
        }
        PendingRequest pending = this.loadingTasks.get(loadingKey(msgId, idInMail));
        return pending == null ? -1 : pending.refCount;
    }

    public boolean hasLoadingAttachments(String msgId) {
        if (!TextUtils.isEmpty(msgId)) {
            // The prefix includes the separator, so "abc" gives "abc_;;_", which matches
            // "abc_;;_2" but not "abcd_;;_2".
            String prefix = prefixKey(msgId);
            Iterator<Map.Entry<String, PendingRequest>> iterator = this.loadingTasks.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, PendingRequest> entry = iterator.next();
                String key = entry.getKey();
                PendingRequest value = entry.getValue();
                if (key.startsWith(prefix) && value != null) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Does not look at memoryCache. It is true only for a priority-requested id or one that
     * preloadContent handled.
     */
    public boolean isContentCached(String msgId) {
        return !TextUtils.isEmpty(msgId) && (this.priorityFolderIds.get(msgId) != null || this.loadedMsgIds.contains(msgId));
    }

    /**
     * Returns a new list on every call, empty when nothing is known, so callers may change it
     * freely.
     */
    public List<MessageInfo> getAttachments(String msgId) {
        List list = new ArrayList();
        if (!TextUtils.isEmpty(msgId)) {
            List<MessageInfo> cached = this.attachmentsByMsgId.get(msgId);
            if (cached != null) {
                list.addAll(cached);
            }
        }
        return list;
    }

    /**
     * Does nothing while a download for this attachment is tracked. Throws on an empty msgId.
     */
    public void loadAttachment(long folderId, String msgId, int idInMail) {
        if (TextUtils.isEmpty(msgId)) {
            throw new IllegalArgumentException("msgId is empty!");
        }
        String key = loadingKey(msgId, idInMail);
        if (this.loadingTasks.get(key) == null) {
            PendingRequest pending = new PendingRequest();
            // Registering the request first makes repeated calls return early. The old file info
            // is dropped so getFileInfo reports nothing until the new download ends.
            this.loadingTasks.put(key, pending);
            this.fileInfos.remove(attachmentKey(msgId, idInMail));
            notifyHeaderLoaded(msgId, idInMail);
            notifyAttachmentProgress(msgId, idInMail, 0);
            Account account = this.preferences.getAccountById(this.accountId);
            AbstractMessage msg = AccountMailCache.forAccount(this.accountId).getMail(folderId, msgId);
            // Only IMAP messages get a folder. msg itself may be null when the mail is not in
            // AccountMailCache.
            MailFolder folder = msg instanceof ImapMessage ? FolderCache.getInstance(this.accountId).getFolder(((ImapMessage) msg).getLocalFolderId()) : null;
            // The returned task is stored so cancelAttachmentLoad can cancel it with interruption.
            pending.task = ThreadPools.submitKeyed(this.accountId, new DownloadTask(this, msgId, idInMail, msg, folder, account));
        }
    }

    /**
     * Cancels one download, then the downloads linked to it through msgAttachmentKeys, and posts a
     * failure notice for each request it removes.
     */
    public void cancelAttachmentLoad(String msgId, int idInMail) {
        if (!TextUtils.isEmpty(msgId)) {
            PendingRequest pending = this.loadingTasks.remove(loadingKey(msgId, idInMail));
            if (pending != null) {
                if (pending.task != null) {
                    pending.task.cancel(true);
                }
                notifyAttachmentFailed(msgId, idInMail);
                // A list here means this attachment is an origin, and every copy waiting on it is
                // cancelled as well.
                List<Pair<String, Integer>> list = this.msgAttachmentKeys.get(pairKey(msgId, idInMail));
                if (list == null) {
                    for (Map.Entry<String, List<Pair<String, Integer>>> entry : this.msgAttachmentKeys.entrySet()) {
                        String key = entry.getKey();
                        List<Pair<String, Integer>> value = entry.getValue();
                        if (!TextUtils.isEmpty(key) && value != null && !value.isEmpty()) {
                            Iterator<Pair<String, Integer>> iterator = value.iterator();
                            // Scans one group's copies. A match sets matched. An exhausted
                            // iterator breaks out, so the next group is tried.
                            while (true) {
                                boolean matched;
                                if (iterator.hasNext()) {
                                    Pair pair = iterator.next();
                                    if (!((String) pair.first).equals(msgId) || ((Integer) pair.second).intValue() != idInMail) {
                                        continue;
                                    }
                                    matched = true;
                                } else {
                                    matched = false;
                                }
                                if (matched) {
                                    // This attachment is a copy in this group, so every copy in
                                    // the group is cancelled.
                                    for (Pair pair :  value) {
                                        PendingRequest other = this.loadingTasks.remove(loadingKey((String) pair.first, ((Integer) pair.second).intValue()));
                                        if (other != null) {
                                            if (other.task != null) {
                                                other.task.cancel(true);
                                            }
                                            notifyAttachmentFailed((String) pair.first, (Integer) pair.second);
                                        }
                                    }
                                    // The origin is rebuilt from the group key, for example
                                    // "m1_;;_3" gives ("m1", 3), and its download is cancelled
                                    // too.
                                    Pair pair = parseKey(key);
                                    if (pair != null) {
                                        PendingRequest other = this.loadingTasks.remove(loadingKey((String) pair.first, ((Integer) pair.second).intValue()));
                                        if (other != null) {
                                            if (other.task != null) {
                                                other.task.cancel(true);
                                            }
                                            notifyAttachmentFailed((String) pair.first, (Integer) pair.second);
                                            return;
                                        }
                                    }
                                    return;
                                }
                                break;
                            }
                        }
                    }
                    return;
                }
                for (Pair pair : list) {
                    PendingRequest other = this.loadingTasks.remove(loadingKey((String) pair.first, ((Integer) pair.second).intValue()));
                    if (other != null) {
                        if (other.task != null) {
                            other.task.cancel(true);
                        }
                        notifyAttachmentFailed((String) pair.first, (Integer) pair.second);
                    }
                }
            }
        }
    }

    /**
     * Used for an attachment whose bytes are those of another message's attachment, identified by
     * origin ids. Returns false only for null input or when no remote mail holds the origin.
     */
    public boolean restoreAttachmentFile(MessageInfo attachment) {
        if (attachment == null) {
            return false;
        }
        String msgId = attachment.getMsgId();
        int idInMail = attachment.getIdInMail();
        String originMsgId = attachment.getOriginMsgId();
        int originIdInMail = attachment.getOriginIdInMail();
        String groupKey = pairKey(originMsgId, originIdInMail);
        // Example: copy (m2, 1) of origin (m1, 4) uses group key "m1_;;_4". A later
        // cancelAttachmentLoad("m1", 4) then also cancels m2/1.
        List list = this.msgAttachmentKeys.get(groupKey);
        if (list == null) {
            list = new ArrayList();
            this.msgAttachmentKeys.put(groupKey, list);
        }
        // The copy is already waiting on this origin, so it counts as restored without starting
        // anything new.
        for (Pair pair : (List<Pair>) list) {
            if (((String) pair.first).equals(msgId) && ((Integer) pair.second).intValue() == idInMail) {
                return true;
            }
        }
        AttachmentInfo info = this.fileInfos.get(attachmentKey(originMsgId, originIdInMail));
        // The origin file is already present, so no download is needed. The copy is marked loading
        // and the origin's info is sent to the handler as message 3, with msgId and idInMail
        // carried in name and start.
        if (info != null && !TextUtils.isEmpty(info.fileName)) {
            File file = new File(info.fileName);
            if (file.exists() && file.canRead()) {
                this.loadingTasks.put(loadingKey(msgId, idInMail), new PendingRequest());
                PartInfo part = new PartInfo();
                part.name = msgId;
                part.start = idInMail;
                part.info = info;
                part.flags = -1;
                this.handler.sendMessage(this.handler.obtainMessage(3, part));
                return true;
            }
        }
        ImapMessage imapMessage = AccountMailCache.forAccount(this.accountId).findRemoteMail(originMsgId);
        // When the remote mail is missing, the group list created above stays in the map, empty.
        if (imapMessage == null) {
            return false;
        }
        // The copy joins the group before the origin download starts, so a cancel of the origin
        // reaches the copy as well.
        list.add(new Pair(msgId, idInMail));
        this.fileInfos.remove(attachmentKey(msgId, idInMail));
        this.loadingTasks.put(loadingKey(msgId, idInMail), new PendingRequest());
        notifyAttachmentProgress(msgId, idInMail, 0);
        // The folder of the remote copy is passed.
        loadAttachment(imapMessage.getFolderId(), originMsgId, originIdInMail);
        return true;
    }

    /**
     * Creates an empty draft holding only the sender, replacing any earlier draft with the same
     * id. The setPending methods do nothing until this has been called.
     */
    public void putPendingContent(String msgId, MailAddress address) {
        if (!TextUtils.isEmpty(msgId)) {
            MailDetail detail = new MailDetail();
            detail.sender = address;
            this.pendingContents.put(msgId, detail);
        }
    }

    public void setPendingSubject(String msgId, String subject) {
        if (!TextUtils.isEmpty(msgId)) {
            MailDetail detail = this.pendingContents.get(msgId);
            if (detail != null) {
                if (subject == null) {
                    subject = "";
                }
                detail.subject = subject;
            }
        }
    }

    public void setPendingHtml(String msgId, String html) {
        if (!TextUtils.isEmpty(msgId)) {
            MailDetail detail = this.pendingContents.get(msgId);
            if (detail != null) {
                if (html == null) {
                    html = "";
                }
                detail.rawHtml = html;
            }
        }
    }

    /**
     * Replaces both lists. files is keyed by idInMail. Keys arrive in ascending order, which
     * suits SparseArray.append.
     */
    public void setPendingAttachments(String msgId, List<MessageInfo> attachments, SparseArray<AttachmentInfo> files) {
        if (!TextUtils.isEmpty(msgId)) {
            MailDetail detail = this.pendingContents.get(msgId);
            if (detail != null) {
                // Both collections are cleared first, so each call replaces the earlier lists
                // rather than adding to them.
                detail.attachments.clear();
                detail.files.clear();
                if (attachments != null) {
                    detail.attachments.addAll(attachments);
                }
                if (files != null) {
                    for (int index = 0; index < files.size(); index++) {
                        int keyAt = files.keyAt(index);
                        AttachmentInfo info = files.valueAt(index);
                        detail.files.append(keyAt, info);
                    }
                }
            }
        }
    }

    /**
     * Takes the draft out and hands it to CacheLoadTask on the account's queue. After this,
     * loadContent no longer returns early for this id.
     */
    public void removePendingContent(String msgId) {
        if (!TextUtils.isEmpty(msgId)) {
            MailDetail detail = this.pendingContents.remove(msgId);
            if (detail != null) {
                ThreadPools.executeKeyedDelayed(this.accountId, new CacheLoadTask(this, msgId, detail), System.currentTimeMillis());
            }
        }
    }

    /**
     * Static, so it needs no instance: it queries the database directly.
     */
    public static Set<String> searchMsgIds(long accountId, String keyword, boolean inContent, boolean inAttachments) {
        return queryMatchingIds(accountId, keyword, inContent, inAttachments);
    }

    /**
     * Schedules FetchTask for the id and sender.
     */
    private void saveContentInBackground(String msgId, MailAddress address) {
        ThreadPools.executeKeyedDelayed(this.accountId, new FetchTask(this, msgId, address), System.currentTimeMillis());
    }

    /**
     * Account, message and folder are looked up on the calling thread. Only ParseTask runs on the
     * account's queue.
     */
    void loadContentInBackground(long folderId, String msgId) {
        Account account = this.preferences.getAccountById(this.accountId);
        AbstractMessage message = AccountMailCache.forAccount(this.accountId).getMail(folderId, msgId);
        MailFolder folder = message instanceof ImapMessage ? FolderCache.getInstance(this.accountId).getFolder(((ImapMessage) message).getLocalFolderId()) : null;
        ThreadPools.executeKeyedDelayed(this.accountId, new ParseTask(this, msgId, message, folder, account), System.currentTimeMillis());
    }

    /**
     * Same lookups as loadContentInBackground, but it schedules PageLoadTask with the in-memory
     * detail.
     */
    private void prefetchAttachments(long folderId, MessageDetail detail) {
        Account account = this.preferences.getAccountById(this.accountId);
        AbstractMessage message = AccountMailCache.forAccount(this.accountId).getMail(folderId, detail.getMsgId());
        MailFolder folder = message instanceof ImapMessage ? FolderCache.getInstance(this.accountId).getFolder(((ImapMessage) message).getLocalFolderId()) : null;
        ThreadPools.executeKeyedDelayed(this.accountId, new PageLoadTask(this, detail, message, folder, account), System.currentTimeMillis());
    }

    private void scheduleInit() {
        // Posts NetworkRetryTask to the main handler, so it runs after the constructor and
        // getInstance have returned.
        this.handler.post(new NetworkRetryTask(this));
    }

    final void flushQueue() {
        // Runs InitLoadTask on the default pool, not on the account's keyed queue.
        ThreadPools.submitDefault(new InitLoadTask(this));
    }

    final boolean isStorageReady() {
        // True while AccountManager still knows the account. Lookups check it so that a removed
        // account yields null.
        return this.preferences.hasAccount(this.accountId);
    }

    /**
     * Returns a list with the same length and order as attachments. Each attachment is replaced by
     * a rebuilt copy when the first ref that matches it supplies size, disposition and IMAP index.
     * Null attachments give an empty list; null refs leave every item as it was.
     */
    static List<MessageInfo> applyAccountOverrides(List<MessageInfo> attachments, List<ImapMessageRef> refs) {
        List<MessageInfo> result = new ArrayList<>();
        if (attachments != null) {
            for (MessageInfo attachment : attachments) {
                MessageInfo overridden = null;
                if (refs != null) {
                    Iterator<ImapMessageRef> iterator = refs.iterator();
                    while (true) {
                        if (iterator.hasNext()) {
                            ImapMessageRef ref = iterator.next();
                            if (matchesOverride(attachment, ref)) {
                                overridden = new MessageInfo(attachment.getAccountId(), attachment.getMsgId(), attachment.getIdInMail(), attachment.getFileName(), ref.getSize(), attachment.isEmbedded(), attachment.getContentId(), ref.getFileName(), attachment.getMimeType(), attachment.getMimeSubType(), ref.getDisposition(), ref.getImapIndexInMessage(), attachment.getOriginMsgId(), attachment.getOriginIdInMail());
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
                if (overridden != null) {
                    attachment = overridden;
                }
                result.add(attachment);
            }
            return result;
        }
        return result;
    }

    private static boolean matchesOverride(MessageInfo attachment, ImapMessageRef ref) {
        // Against ref, the checks are the trimmed file name, the embedded flag and, for embedded
        // parts only, the content id. Content ids are compared through sameMessageId.
        return attachment != null && ref != null && attachment.getFileName().trim().equals(ref.getFileName().trim()) && attachment.isEmbedded() == ref.isEmbedded() && (!attachment.isEmbedded() || sameMessageId(attachment.getContentId().trim(), ref.getContentId().trim())) && attachment.getMimeType().trim().equalsIgnoreCase(attachment.getMimeType().trim()) && attachment.getMimeSubType().trim().equalsIgnoreCase(attachment.getMimeSubType().trim());
    }

    // Equal when identical or when one is the other wrapped in angle brackets
    private static boolean sameMessageId(String first, String second) {
        if (first == null || second == null) {
            return false;
        }
        if (!first.equals(second)) {
            // Only one pair of brackets is stripped: "<a@b>" and "a@b" match, but "<<a>>" and "a"
            // do not.
            if (first.startsWith("<") && first.endsWith(">")) {
                return first.substring(1, first.length() - 1).equals(second);
            }
            return second.startsWith("<") && second.endsWith(">") && second.substring(1, second.length() - 1).equals(first);
        }
        return true;
    }

    void autoDownloadAttachments(MessageDetail detail, long folderId) {
        // Does nothing unless the Wi-Fi auto-download setting is on and the current network is
        // Wi-Fi.
        if (AppSettings.getInstance().isWifiAutoDownload() && this.networkType.equals(NetworkType.WIFI)) {
            this.autoDownloadedIds.add(detail.getMsgId());
            for (MessageInfo attachment : detail.getAttachments()) {
                // 1048576 bytes is 1 MiB, so 1048575 bytes qualifies and 1048576 does not. Wi-Fi
                // is checked again for each attachment, and files already present are skipped.
                if (!attachment.isEmbedded() && attachment.getSize() < 1048576L && this.networkType.equals(NetworkType.WIFI) && getFileInfo(attachment.getMsgId(), attachment.getIdInMail()) == null) {
                    loadAttachment(folderId, attachment.getMsgId(), attachment.getIdInMail());
                }
            }
        }
    }

    void notifyContentLoaded(MessageDetail detail) {
        // Keyed by msgId, so the success notice for a message is posted once while its id stays in
        // the set.
        if (!this.contentRequestIds.contains(detail.getMsgId())) {
            this.contentRequestIds.add(detail.getMsgId());
            this.handler.post(new LoadSuccessNotifier(this, detail));
        }
    }

    final void notifyAttachmentChanged(String msgId, int idInMail) {
        // Keyed by msgId alone, so only the first idInMail of a message posts a notice while that
        // id stays in the set.
        if (!this.attachmentRequestIds.contains(msgId)) {
            this.attachmentRequestIds.add(msgId);
            this.handler.post(new LoadFailureNotifier(this, msgId, idInMail));
        }
    }

    private void notifyHeaderLoaded(String msgId, int idInMail) {
        // This method and the four after it share one pattern: if the notifyKey is already in its
        // set, nothing is posted. Otherwise the key is added and the notifier is posted to the
        // main handler.
        String key = notifyKey(msgId, idInMail);
        if (!this.headerRequestIds.contains(key)) {
            this.headerRequestIds.add(key);
            this.handler.post(new PartStatusNotifier(this, key, msgId, idInMail));
        }
    }

    /**
     * loadAttachment and restoreAttachmentFile pass 0 for length when a download starts.
     */
    void notifyAttachmentProgress(String msgId, int index, int length) {
        String key = notifyKey(msgId, index);
        if (!this.attachmentLoadIds.contains(key)) {
            this.attachmentLoadIds.add(key);
            this.handler.post(new PartProgressNotifier(this, key, msgId, index, length));
        }
    }

    final void notifyAttachmentSaved(String msgId, int idInMail) {
        String key = notifyKey(msgId, idInMail);
        if (!this.downloadRequestIds.contains(key)) {
            this.downloadRequestIds.add(key);
            this.handler.post(new PartRetryNotifier(this, key, msgId, idInMail));
        }
    }

    private void notifyAttachmentFailed(String msgId, int idInMail) {
        String key = notifyKey(msgId, idInMail);
        if (!this.decodeRequestIds.contains(key)) {
            this.decodeRequestIds.add(key);
            this.handler.post(new PartCompleteNotifier(this, key, msgId, idInMail));
        }
    }

    void notifyAttachmentUpdated(String msgId, int idInMail, int code) {
        String key = notifyKey(msgId, idInMail);
        if (!this.saveRequestIds.contains(key)) {
            this.saveRequestIds.add(key);
            this.handler.post(new PartErrorNotifier(this, key, msgId, idInMail, code));
        }
    }

    final void notifySenders() {
        // Posts at most one QueueDrainTask while cleanupScheduled remains true.
        if (!this.cleanupScheduled) {
            this.cleanupScheduled = true;
            this.handler.post(new QueueDrainTask(this));
        }
    }

    /**
     * Example: account 7 and msgId "abc" give "7_;;_abc".
     */
    String accountKey(String msgId) {
        return this.accountId + "_;;_" + msgId;
    }

    /**
     * Example: "abc" and 2 give "abc_;;_2". loadingKey, notifyKey and pairKey build the same
     * string, so parseKey can split any of them.
     */
    static String attachmentKey(String msgId, int idInMail) {
        return msgId + "_;;_" + idInMail;
    }

    static String loadingKey(String msgId, int idInMail) {
        return msgId + "_;;_" + idInMail;
    }

    private static String notifyKey(String msgId, int idInMail) {
        return msgId + "_;;_" + idInMail;
    }

    static String prefixKey(String msgId) {
        return msgId + "_;;_";
    }

    static String pairKey(String msgId, int idInMail) {
        return msgId + "_;;_" + idInMail;
    }

    // Splits a "msgId_;;_idInMail" key back into its parts
    private static Pair<String, Integer> parseKey(String key) {
        Pair pair = null;
        // The separator has no regex metacharacters, so split treats it literally.
        String[] parts = key.split("_;;_");
        if (parts.length >= 2) {
            String msgId = parts[0];
            if (!TextUtils.isEmpty(msgId)) {
                // -1 marks a failed parse. A non-numeric or negative index therefore gives null,
                // for example "m1_;;_x".
                int idInMail = -1;
                try {
                    idInMail = Integer.parseInt(parts[1]);
                } catch (Exception e) {
                }
                if (idInMail >= 0) {
                    pair = new Pair(msgId, idInMail);
                }
            }
        }
        return pair;
    }

    /**
     * Reads every attachment row of the account. Rows are grouped by msgId in query order, and
     * rows that fail to build are skipped. File info is kept whenever a path is stored, whether or
     * not the file still exists.
     */
    static Pair<Map<String, List<MessageInfo>>, Map<String, AttachmentInfo>> loadAccountFromDb(long accountId) {
        Cursor cursor = DatabaseHelper.getDatabase().query("msgid_attachment", ATTACHMENT_COLUMNS, "account_id=" + accountId, null, null, null, null);
        try {
            Map attachmentsMap = new HashMap();
            Map infoMap = new HashMap();
            while (cursor.moveToNext()) {
                Pair pair = buildAttachment(accountId, cursor);
                if (pair != null && pair.first != null) {
                    List list = (List) attachmentsMap.get(((MessageInfo) pair.first).getMsgId());
                    if (list == null) {
                        list = new ArrayList();
                        attachmentsMap.put(((MessageInfo) pair.first).getMsgId(), list);
                    }
                    list.add(pair.first);
                    if (pair.second != null) {
                        infoMap.put(attachmentKey(((MessageInfo) pair.first).getMsgId(), ((MessageInfo) pair.first).getIdInMail()), pair.second);
                    }
                }
            }
            return new Pair(attachmentsMap, infoMap);
        } finally {
            // Closed in finally, so the cursor is released even when building a row throws.
            cursor.close();
        }
    }

    static Pair<MessageDetail, Map<String, AttachmentInfo>> loadContentFromDb(long accountId, String msgId, MailAddress address) {
        Pair pair = null;
        String selection = "account_id=" + accountId + " AND msg_id=?";
        String[] selectionArgs = new String[]{String.valueOf(msgId)};
        // Both main cursors must yield a row, or the result is null. Attachments are ordered by
        // id_in_mail.
        Cursor db1 = DatabaseHelper.getDatabase().query("msgid_main_content", MAIN_COLUMNS, selection, selectionArgs, null, null, null);
        Cursor db2 = DatabaseHelper.getDatabase().query("msgid_main_content", CONTENT_COLUMNS, selection, selectionArgs, null, null, null);
        String attachmentSelection = "account_id=" + accountId + " AND msg_id=?";
        Cursor db3 = DatabaseHelper.getDatabase().query("msgid_attachment", ATTACHMENT_COLUMNS, attachmentSelection, selectionArgs, null, null, "id_in_mail");
        boolean[] needsSave = new boolean[]{false};
        try {
            if (db1.moveToNext() && db2.moveToNext()) {
                pair = buildContent(accountId, db1, db2, db3, needsSave, address);
            }
        } finally {
            db1.close();
            db2.close();
            db3.close();
        }
        // An unparsed row comes back with needsSave set. The write happens after the cursors are
        // closed and stores the detail as parsed.
        if (pair != null && needsSave[0]) {
            saveContentToDb((MessageDetail) pair.first);
        }
        return pair;
    }

    static void saveContentToDb(MessageDetail detail) {
        SQLiteDatabase database = DatabaseHelper.getDatabase();
        // The rows commit together or not at all. endTransaction rolls back whenever
        // setTransactionSuccessful was not reached. Overflow files written by contentValues are
        // not undone by a rollback.
        database.beginTransactionNonExclusive();
        try {
            // New attachment rows are inserted with an empty file_path. Existing rows are
            // updated without file_path, so a stored path is kept.
            database.replace("msgid_main_content", null, contentValues(detail));
            for (MessageInfo attachment : detail.getAttachments()) {
                database.insertWithOnConflict("msgid_attachment", null, attachmentValues(attachment, null), SQLiteDatabase.CONFLICT_IGNORE);
                database.update("msgid_attachment", attachmentValuesNoPath(attachment), "account_id=? AND msg_id=? AND id_in_mail=?", new String[]{String.valueOf(attachment.getAccountId()), String.valueOf(attachment.getMsgId()), String.valueOf(attachment.getIdInMail())});
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Unlike saveContentToDb, this replaces whole attachment rows, so a stored file_path becomes
     * "" when draft.files has no entry for that idInMail.
     */
    static void saveDraftToDb(long accountId, String msgId, MailDetail draft) {
        SQLiteDatabase database = DatabaseHelper.getDatabase();
        database.beginTransactionNonExclusive();
        try {
            database.replace("msgid_main_content", null, draftValues(accountId, msgId, draft));
            for (MessageInfo attachment : draft.attachments) {
                database.replace("msgid_attachment", null, attachmentValues(attachment, draft.files));
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Files are deleted only after the rows are committed. An exception in the transaction
     * propagates and skips deleting the directory.
     */
    static void deleteAccountFromDb(long accountId) {
        SQLiteDatabase database = DatabaseHelper.getDatabase();
        database.beginTransactionNonExclusive();
        try {
            database.delete("msgid_main_content", "account_id=" + accountId, null);
            database.delete("msgid_attachment", "account_id=" + accountId, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        deleteContentDir(accountId);
    }

    /**
     * Returns null when there is no row or the row fails to build.
     */
    static Pair<MessageInfo, AttachmentInfo> loadAttachmentFromDb(long accountId, String msgId, int idInMail) {
        Pair pair = null;
        String selection = "account_id=" + accountId + " AND msg_id=? AND id_in_mail=" + idInMail;
        Cursor cursor = DatabaseHelper.getDatabase().query("msgid_attachment", ATTACHMENT_COLUMNS, selection, new String[]{String.valueOf(msgId)}, null, null, null);
        try {
            if (!cursor.moveToNext()) {
                return pair;
            }
            return buildAttachment(accountId, cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Changes only file_path. info must not be null.
     */
    static void updateAttachmentPath(long accountId, String msgId, int idInMail, AttachmentInfo info) {
        ContentValues values = new ContentValues();
        values.put("file_path", info.fileName);
        String selection = "account_id=" + accountId + " AND msg_id=? AND id_in_mail=" + idInMail;
        DatabaseHelper.getDatabase().update("msgid_attachment", values, selection, new String[]{String.valueOf(msgId)});
    }

    /**
     * Updates every column except file_path, all in one transaction, so downloaded paths survive.
     */
    static void updateAttachments(long accountId, List<MessageInfo> attachments) {
        SQLiteDatabase database = DatabaseHelper.getDatabase();
        database.beginTransactionNonExclusive();
        try {
            for (MessageInfo attachment : attachments) {
                String msgId = attachment.getMsgId();
                int idInMail = attachment.getIdInMail();
                database.update("msgid_attachment", attachmentValuesNoPath(attachment), "account_id=" + accountId + " AND msg_id=? AND id_in_mail=" + idInMail, new String[]{String.valueOf(msgId)});
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Turns one main row plus its attachment rows into a detail and a map of readable files.
     * Returns null on a failed attachment row, on any exception such as an unreadable overflow
     * file, or on out-of-memory.
     */
    private static Pair<MessageDetail, Map<String, AttachmentInfo>> buildContent(long accountId, Cursor mainCursor, Cursor contentCursor, Cursor attachmentCursor, boolean[] needsSave, MailAddress address) {
        Pair pair = null;
        try {
            String msgId = mainCursor.getString(0);
            if (!TextUtils.isEmpty(msgId)) {
                String subject = mainCursor.getString(1);
                // Flags are normalised so that any non-zero value counts as set.
                int fromFile = mainCursor.getInt(2) == 0 ? 0 : 1;
                int parsed;
                if (mainCursor.getInt(3) == 0) {
                    parsed = 0;
                } else {
                    parsed = 1;
                }
                int quotOffsetWrap = mainCursor.getInt(4);
                int quotOffsetNoWrap = mainCursor.getInt(5);
                String quotedHtml = null;
                String plainTextWrap = null;
                String plainTextNoWrap = null;
                String rawHtml = null;
                // When is_from_file is set, the texts come from the overflow files and the column
                // copies are ignored. An unparsed row reads only raw HTML.
                if (fromFile != 0) {
                    rawHtml = readContentFile(accountId, msgId, "raw_html");
                    if (parsed != 0) {
                        quotedHtml = readContentFile(accountId, msgId, "quot_wrapped_html");
                        plainTextWrap = readContentFile(accountId, msgId, "plain_text_with_wrap");
                        plainTextNoWrap = readContentFile(accountId, msgId, "plain_text_no_wrap");
                    }
                } else {
                    rawHtml = contentCursor.getString(0);
                    if (parsed != 0) {
                        quotedHtml = contentCursor.getString(1);
                        plainTextWrap = contentCursor.getString(2);
                        plainTextNoWrap = contentCursor.getString(3);
                    }
                }
                List list = new ArrayList();
                Map map = new HashMap();
                while (attachmentCursor.moveToNext()) {
                    Pair pair1 = buildAttachment(accountId, attachmentCursor);
                    // One bad attachment row discards the whole content, not just that attachment.
                    if (pair1 == null) {
                        return null;
                    }
                    list.add(pair1.first);
                    if (pair1.second != null && !TextUtils.isEmpty(((AttachmentInfo) pair1.second).fileName)) {
                        File file = new File(((AttachmentInfo) pair1.second).fileName);
                        // Unlike loadAccountFromDb, only files that exist and are readable make it
                        // into the map.
                        if (file.exists() && file.canRead()) {
                            map.put(attachmentKey(((MessageInfo) pair1.first).getMsgId(), ((MessageInfo) pair1.first).getIdInMail()), pair1.second);
                        }
                    }
                }
                MessageDetail detail;
                if (parsed != 0) {
                    if (subject == null) {
                        subject = "";
                    }
                    if (plainTextWrap == null) {
                        plainTextWrap = "";
                    }
                    // An offset outside the wrap text becomes -1. With a text of length 50, an
                    // offset of 10 is kept and 50 becomes -1. The no-wrap offset is passed on
                    // unchecked.
                    if (quotOffsetWrap < 0 || quotOffsetWrap >= plainTextWrap.length()) {
                        quotOffsetWrap = -1;
                    }
                    Iterator iterator = list.iterator();
                    boolean hasFileAttachment = false;
                    while (true) {
                        if (iterator.hasNext()) {
                            // hasFileAttachment is true as soon as one non-embedded attachment
                            // exists.
                            if (!((MessageInfo) iterator.next()).isEmbedded()) {
                                hasFileAttachment = true;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    // Both card layouts are built from subject, wrap text, quote offset and the
                    // attachment flag.
                    CardLayoutBuilder builder = CardLayoutBuilder.getInstance();
                    MailInfo mailInfo = new MailInfo(subject, plainTextWrap, quotOffsetWrap, hasFileAttachment);
                    CardLayouts wideLayouts = builder.buildWideLayouts(mailInfo);
                    CardLayouts narrowLayouts = builder.buildNarrowLayouts(mailInfo);
                    detail = new MessageDetail(accountId, msgId, subject, rawHtml, quotedHtml, plainTextWrap, quotOffsetWrap, plainTextNoWrap, quotOffsetNoWrap, list, wideLayouts, narrowLayouts);
                    needsSave[0] = false;
                } else {
                    // An unparsed row goes through the constructor that also takes the sender, and
                    // needsSave asks loadContentFromDb to write the result back.
                    detail = new MessageDetail(accountId, msgId, subject, rawHtml, list, address);
                    needsSave[0] = true;
                }
                return new Pair(detail, map);
            }
            return null;
        } catch (Exception | OutOfMemoryError e) {
            return pair;
        }
    }

    private static Pair<MessageInfo, AttachmentInfo> buildAttachment(long accountId, Cursor cursor) {
        try {
            String msgId = cursor.getString(0);
            int idInMail = cursor.getInt(1);
            String fileName = cursor.getString(2);
            long fileSize = cursor.getLong(3);
            String filePath = cursor.getString(4);
            boolean embedded = cursor.getInt(5) != 0;
            String cid = cursor.getString(6);
            String transferEncode = cursor.getString(7);
            String mimeMain = cursor.getString(8);
            String mimeSub = cursor.getString(9);
            String disposition = cursor.getString(10);
            // imap_index_in_message is read as a string, in the same position that
            // attachmentValues writes it.
            String imapIndex = cursor.getString(11);
            String originMsgId = cursor.getString(12);
            int originIdInMail = cursor.getInt(13);
            MessageInfo attachment = new MessageInfo(accountId, msgId, idInMail, fileName, fileSize, embedded, cid, transferEncode, mimeMain, mimeSub, disposition, imapIndex, originMsgId, originIdInMail);
            AttachmentInfo info = null;
            // Rows saved by saveContentToDb carry an empty path, so they yield a null info.
            if (!TextUtils.isEmpty(filePath)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                options.outWidth = -1;
                options.outHeight = -1;
                try {
                    BitmapFactory.decodeFile(filePath, options);
                } catch (Exception e) {
                    options.outWidth = -1;
                    options.outHeight = -1;
                }
                long length = new File(filePath).length();
                info = new AttachmentInfo(filePath, length, options.outWidth, options.outHeight);
            }
            return new Pair(attachment, info);
        } catch (Exception e2) {
            return null;
        }
    }

    private static Set<String> queryMatchingIds(long accountId, String keyword, boolean inContent, boolean inAttachments) {
        Set<String> set = new HashSet<>();
        // '#' escapes LIKE wildcards in the keyword
        String escaped = keyword.replaceAll("(%|_|#)", "#$1");
        if (inContent) {
            // Searches the no-wrap plain text. Draft rows store "" there, so drafts never match a
            // content search.
            String selection = "account_id=" + accountId + " AND plain_text_no_wrap LIKE ? ESCAPE \"#\"";
            Cursor cursor = DatabaseHelper.getDatabase().query("msgid_main_content", new String[]{"msg_id"}, selection, new String[]{"%" + escaped + "%"}, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    String msgId = cursor.getString(0);
                    if (!TextUtils.isEmpty(msgId)) {
                        set.add(msgId);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // Ids from both searches are merged into one set, so an id found twice appears once.
        if (inAttachments) {
            String selection = "account_id=" + accountId + " AND file_name LIKE ? ESCAPE \"#\"";
            Cursor cursor = DatabaseHelper.getDatabase().query("msgid_attachment", new String[]{"msg_id"}, selection, new String[]{"%" + escaped + "%"}, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    String msgId = cursor.getString(0);
                    if (!TextUtils.isEmpty(msgId)) {
                        set.add(msgId);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return set;
    }

    /**
     * 153600 = 150 * 1024 characters. The texts are written to the database columns even when they
     * also go to files, so the LIKE search still finds them.
     */
    private static ContentValues contentValues(MessageDetail detail) {
        // Texts above this length are also written to files in the cache directory
        boolean fromFile = false;
        // Any one text over the limit sends all four to files. For example, raw HTML of 200000
        // characters with short plain texts still writes four files.
        if (detail.getRawHtml().length() > 153600 || detail.getQuotedHtml().length() > 153600 || detail.getPlainTextWrap().length() > 153600 || detail.getPlainTextNoWrap().length() > 153600) {
            fromFile = true;
        }
        if (fromFile) {
            // The non-short-circuit & attempts every write. is_from_file is set only if all four
            // succeed.
            fromFile = writeContentFile(detail.getAccountId(), detail.getMsgId(), "raw_html", detail.getRawHtml())
                    & writeContentFile(detail.getAccountId(), detail.getMsgId(), "quot_wrapped_html", detail.getQuotedHtml())
                    & writeContentFile(detail.getAccountId(), detail.getMsgId(), "plain_text_with_wrap", detail.getPlainTextWrap())
                    & writeContentFile(detail.getAccountId(), detail.getMsgId(), "plain_text_no_wrap", detail.getPlainTextNoWrap());
        }
        ContentValues values = new ContentValues();
        values.put("account_id", detail.getAccountId());
        values.put("msg_id", detail.getMsgId());
        values.put("mail_subject", detail.getSubject());
        values.put("is_from_file", fromFile ? 1 : 0);
        // Always marked parsed, so the next load builds layouts instead of returning needsSave.
        values.put("is_parsed", 1);
        values.put("raw_html_text", detail.getRawHtml());
        values.put("quot_wrapped_html_text", detail.getQuotedHtml());
        values.put("plain_text_with_wrap", detail.getPlainTextWrap());
        values.put("quot_offset_for_plain_text_with_wrap", detail.getQuotOffsetWrap());
        values.put("plain_text_no_wrap", detail.getPlainTextNoWrap());
        values.put("quot_offset_for_plain_text_no_wrap", detail.getQuotOffsetNoWrap());
        return values;
    }

    private static ContentValues draftValues(long accountId, String msgId, MailDetail draft) {
        boolean fromFile = false;
        // Only raw HTML can go to a file. The parsed columns are empty, offsets are -1, and
        // is_parsed is 0, so loadContentFromDb later treats the row as unparsed.
        if (draft.rawHtml.length() > 153600) {
            fromFile = true;
        }
        if (fromFile) {
            fromFile = writeContentFile(accountId, msgId, "raw_html", draft.rawHtml);
        }
        ContentValues values = new ContentValues();
        values.put("account_id", accountId);
        values.put("msg_id", msgId);
        values.put("mail_subject", draft.subject);
        values.put("is_from_file", fromFile ? 1 : 0);
        values.put("is_parsed", 0);
        values.put("raw_html_text", draft.rawHtml);
        values.put("quot_wrapped_html_text", "");
        values.put("plain_text_with_wrap", "");
        values.put("quot_offset_for_plain_text_with_wrap", -1);
        values.put("plain_text_no_wrap", "");
        values.put("quot_offset_for_plain_text_no_wrap", -1);
        return values;
    }

    /**
     * Must mirror buildAttachment's constructor order. The file path is "" unless files has
     * an entry for this idInMail.
     */
    private static ContentValues attachmentValues(MessageInfo attachment, SparseArray<AttachmentInfo> files) {
        AttachmentInfo info;
        String filePath;
        // info is assigned inside the condition, and only when files holds an entry for this
        // idInMail.
        if (files != null && (info = files.get(attachment.getIdInMail())) != null) {
            filePath = info.fileName;
        } else {
            filePath = "";
        }
        ContentValues values = new ContentValues();
        values.put("account_id", attachment.getAccountId());
        values.put("msg_id", attachment.getMsgId());
        values.put("id_in_mail", attachment.getIdInMail());
        values.put("file_name", attachment.getFileName());
        values.put("file_size", attachment.getSize());
        values.put("file_path", filePath);
        values.put("is_embedded", attachment.isEmbedded() ? 1 : 0);
        values.put("cid", attachment.getContentId());
        values.put("transfer_encode", attachment.getTransferEncoding());
        values.put("mime_main_type", attachment.getMimeType());
        values.put("mime_sub_type", attachment.getMimeSubType());
        values.put("disposition", attachment.getDisposition());
        values.put("imap_index_in_message", attachment.getImapIndexInMessage());
        values.put("origin_msg_id", attachment.getOriginMsgId());
        values.put("origin_id_in_mail", attachment.getOriginIdInMail());
        return values;
    }

    /**
     * Identical to attachmentValues without file_path, so an update built from it never overwrites
     * a stored path.
     */
    private static ContentValues attachmentValuesNoPath(MessageInfo attachment) {
        ContentValues values = new ContentValues();
        values.put("account_id", attachment.getAccountId());
        values.put("msg_id", attachment.getMsgId());
        values.put("id_in_mail", attachment.getIdInMail());
        values.put("file_name", attachment.getFileName());
        values.put("file_size", attachment.getSize());
        values.put("is_embedded", attachment.isEmbedded() ? 1 : 0);
        values.put("cid", attachment.getContentId());
        values.put("transfer_encode", attachment.getTransferEncoding());
        values.put("mime_main_type", attachment.getMimeType());
        values.put("mime_sub_type", attachment.getMimeSubType());
        values.put("disposition", attachment.getDisposition());
        values.put("imap_index_in_message", attachment.getImapIndexInMessage());
        values.put("origin_msg_id", attachment.getOriginMsgId());
        values.put("origin_id_in_mail", attachment.getOriginIdInMail());
        return values;
    }

    /**
     * False on a write error; the row then keeps its texts in the columns only.
     */
    private static boolean writeContentFile(long accountId, String msgId, String type, String content) {
        try {
            // Any exception, including the IllegalArgumentException from contentFilePath, turns
            // into false.
            FileUtil.writeStringToFile(contentFilePath(accountId, msgId, type), content);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String readContentFile(long accountId, String msgId, String type) throws IOException {
        // IOException and the IllegalArgumentException from contentFilePath reach buildContent,
        // which then returns null.
        String filePath = contentFilePath(accountId, msgId, type);
        return FileUtil.readFileToString(filePath);
    }

    private static void deleteContentDir(long accountId) {
        // Removes the account's whole overflow directory, including every message's files.
        FileUtil.deletePath(contentDir(accountId));
    }

    private static String contentFilePath(long accountId, String msgId, String type) {
        String dir = contentDir(accountId);
        // Layout: cacheDir/main_content/<accountId>/<msgId>/<type>.
        String path = dir + File.separator + msgId + File.separator + type;
        try {
            String base = new File(dir).getCanonicalPath() + File.separator;
            // Rejects ids that resolve outside the account directory. For example, "../5" resolves
            // into main_content/5, which fails the prefix test and throws.
            if (!new File(path).getCanonicalPath().startsWith(base)) {
                throw new IllegalArgumentException("Invalid message id: " + msgId);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return path;
    }

    private static String contentDir(long accountId) {
        // Built fresh on every call from the application's cache directory.
        return LightMailApplication.getInstance().getCacheDir().getAbsolutePath() + File.separator + "main_content" + File.separator + accountId;
    }
}
