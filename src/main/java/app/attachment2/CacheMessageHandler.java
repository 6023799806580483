/*
 * Applies the results of background work for one MailContentCache on the thread of the Looper it
 * is built with, so the cache's maps change one message at a time. Message 1 delivers a message
 * fetch result and 2 reports download progress. Message 3 is a finished attachment download from
 * DownloadTask, 4 a refreshed message from PageLoadTask, and 5 the initial load from InitLoadTask.
 * Each case checks isStorageReady before writing into the cache. Progress and completion are
 * passed on to the sibling keys listed in msgAttachmentKeys.
 */
package app.attachment2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.syvafen.mail.util.PushStatistics;
import com.syvafen.mail.util.ThreadPools;

import app.mail.model.Account;
import app.mail.model.MessageDetail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CacheMessageHandler extends Handler {

    final MailContentCache owner;

    /**
     * Messages run on the given looper's thread, and the owner supplies the maps and notifiers the
     * cases use.
     */
    CacheMessageHandler(MailContentCache owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            // With content, the handler caches it and notifies listeners. Without content, a
            // complete fetch reports errorCode, and an incomplete one is retried through
            // an IMAP fetch when a priority folder id exists.
            case 1: {
                FetchResult result = (FetchResult) message.obj;
                String msgId = result.msgId;
                boolean complete = result.complete;
                MessageDetail content = result.content;
                Map headers = result.headers;
                int errorCode = result.errorCode;
                if (content != null) {
                    if (this.owner.isStorageReady()) {
                        // memoryCache is static on MailContentCache, so entries are keyed through
                        // accountKey rather than by the bare msgId.
                        MailContentCache.memoryCache.put(this.owner.accountKey(content.getMsgId()), content);
                        this.owner.attachmentsByMsgId.put(content.getMsgId(), content.getAttachments());
                        // Headers are optional; when present they are merged into fileInfos,
                        // replacing entries with equal keys.
                        if (headers != null) {
                            this.owner.fileInfos.putAll(headers);
                        }
                        this.owner.notifyContentLoaded(content);
                        // Attachments are auto-downloaded only after a complete fetch, using the
                        // request folder id recorded for the msgId.
                        if (complete) {
                            // requestFolderIds is read here, before the cleanup below removes the
                            // entry for this msgId; doing that cleanup first would pass null as
                            // the folder id.
                            this.owner.autoDownloadAttachments(content, this.owner.requestFolderIds.get(content.getMsgId()));
                        }
                    } else {
                        if (complete) {
                            // With storage not ready, the content is not cached, and a complete
                            // fetch schedules ClearAccountAfterFetchTask on the pool keyed by the
                            // account id.
                            ThreadPools.executeKeyedDelayed(this.owner.accountId, new ClearAccountAfterFetchTask(this), System.currentTimeMillis());
                        }
                        // Listeners get the msgId with code 1001 instead of the content.
                        this.owner.notifyAttachmentChanged(content.getMsgId(), 1001);
                    }

                    // The tracking entries are removed whichever storage branch ran, so no
                    // tracking state for this msgId outlives its result.
                    this.owner.pendingMsgIds.remove(content.getMsgId());
                    this.owner.priorityFolderIds.remove(content.getMsgId());
                    this.owner.requestFolderIds.remove(content.getMsgId());
                } else if (complete) {
                    // A complete fetch without content is final: its errorCode is passed on and
                    // every tracking entry for the msgId is dropped.
                    this.owner.notifyAttachmentChanged(msgId, errorCode);
                    this.owner.pendingMsgIds.remove(msgId);
                    this.owner.priorityFolderIds.remove(msgId);
                    this.owner.requestFolderIds.remove(msgId);
                } else {
                    // With no folder id there is nothing to retry from, so the failure is
                    // reported as final.
                    Long folderId = this.owner.priorityFolderIds.get(msgId);
                    if (folderId == null) {
                        this.owner.notifyAttachmentChanged(msgId, errorCode);
                        this.owner.pendingMsgIds.remove(msgId);
                        this.owner.priorityFolderIds.remove(msgId);
                        this.owner.requestFolderIds.remove(msgId);
                    } else {
                        // Not stored yet: it is fetched from the server (ParseTask). The folder ids
                        // stay for that fetch; only the pending marker is cleared.
                        this.owner.loadContentInBackground(folderId, msgId);
                        this.owner.pendingMsgIds.remove(msgId);
                    }
                }
                break;
            }
            case 2: { // attachment download progress
                // Progress that arrives while storage is not ready is discarded without any
                // notification.
                if (this.owner.isStorageReady()) {
                    PartInfo info = (PartInfo) message.obj;
                    String partKey = info.name;
                    int partNum = info.start;
                    int progress = info.end;
                    PendingRequest request = this.owner.loadingTasks.get(MailContentCache.loadingKey(partKey, partNum));
                    // refCount holds the last progress reported for that download and only grows.
                    // With refCount at 40, a progress of 30 is ignored, while 55 is stored and
                    // notified, so a late message never moves a listener backwards.
                    if (request != null && request.refCount < progress) {
                        request.refCount = progress;
                        this.owner.notifyAttachmentProgress(partKey, partNum, progress);
                    }
                    // Other attachments registered under the same pairKey share this download and
                    // get the same progress, each with its own growth check.
                    String pairKey = MailContentCache.pairKey(partKey, partNum);
                    List<Pair<String, Integer>> siblings = this.owner.msgAttachmentKeys.get(pairKey);
                    if (siblings != null && !siblings.isEmpty()) {
                        for (Pair sibling : siblings) {
                            String siblingName = (String) sibling.first;
                            int siblingNum = (Integer) sibling.second;
                            PendingRequest siblingReq = this.owner.loadingTasks.get(
                                MailContentCache.loadingKey(siblingName, siblingNum));
                            if (siblingReq != null && siblingReq.refCount < progress) {
                                siblingReq.refCount = progress;
                                this.owner.notifyAttachmentProgress(siblingName, siblingNum, progress);
                            }
                        }
                    }
                }
                break;
            }
            case 3: { // attachment download finished
                PartInfo dl = (PartInfo) message.obj;
                String keyName = dl.name;
                int keyNum = dl.start;
                AttachmentInfo fileInfo = dl.info;
                int status = dl.flags;
                // Removing the loading task first makes completion take effect once: a repeated
                // message 3 for the same key finds no task and changes nothing.
                PendingRequest task = this.owner.loadingTasks.remove(
                    MailContentCache.loadingKey(keyName, keyNum));
                if (task != null) {
                    String ownerKey = MailContentCache.pairKey(keyName, keyNum);
                    // The sibling list is taken out of msgAttachmentKeys, so later progress
                    // messages for this key no longer reach the siblings.
                    List<Pair<String, Integer>> allSiblings = this.owner.msgAttachmentKeys.remove(ownerKey);

                    // A null info means the download failed; status carries DownloadTask's code,
                    // and the key and each sibling receive it.
                    if (fileInfo == null) {
                        this.owner.notifyAttachmentUpdated(keyName, keyNum, status);
                        if (allSiblings != null && !allSiblings.isEmpty()) {
                            for (Pair sib : allSiblings) {
                                String sn = (String) sib.first;
                                int sno = (Integer) sib.second;
                                this.owner.notifyAttachmentUpdated(sn, sno, status);
                            }
                        }
                        // Statistics are sent after listeners were notified, and any Throwable is
                        // caught, so a failure here cannot stop the loading-task cleanup below.
                        try {
                            HashMap stats = new HashMap();
                            Account acc = this.owner.preferences.getAccountById(this.owner.accountId);
                            stats.put("email_type", acc == null ? "Unknown" : acc.getEmailAddrTail());
                            stats.put("error_code", "" + status);
                            PushStatistics.recordEventWithParams("attachment_download_fail", stats);
                        } catch (Throwable t) {
                            // swallowed
                        }
                    } else if (!this.owner.isStorageReady()) {
                        // The file arrived but storage is not ready: no info is stored, and the
                        // key and its siblings receive code 1001.
                        this.owner.notifyAttachmentUpdated(keyName, keyNum, 1001);
                        if (allSiblings != null && !allSiblings.isEmpty()) {
                            for (Pair sib : allSiblings) {
                                String sn = (String) sib.first;
                                int sno = (Integer) sib.second;
                                this.owner.notifyAttachmentUpdated(sn, sno, 1001);
                            }
                        }
                    } else {
                        // On success the same AttachmentInfo is stored under the attachmentKey of
                        // the main key and of each sibling, and listeners are told it was saved.
                        // Each path is persisted through updateAttachmentPath on the account-keyed
                        // pool rather than on this handler thread.
                        this.owner.fileInfos.put(MailContentCache.attachmentKey(keyName, keyNum), fileInfo);
                        this.owner.notifyAttachmentSaved(keyName, keyNum);
                        ThreadPools.submitKeyed(this.owner.accountId,
                            new SaveAttachmentPathTask(this, keyName, keyNum, fileInfo));
                        if (allSiblings != null && !allSiblings.isEmpty()) {
                            for (Pair sib : allSiblings) {
                                String sn = (String) sib.first;
                                int sno = (Integer) sib.second;
                                this.owner.fileInfos.put(MailContentCache.attachmentKey(sn, sno), fileInfo);
                                this.owner.notifyAttachmentSaved(sn, sno);
                                ThreadPools.submitKeyed(this.owner.accountId,
                                    new SaveSiblingAttachmentPathTask(this, sn, sno, fileInfo));
                            }
                        }
                    }

                    // Sibling loading entries are removed in every branch, like the main entry
                    // above, so none stays registered after the shared download ends.
                    if (allSiblings != null && !allSiblings.isEmpty()) {
                        for (Pair sib : allSiblings) {
                            String sn = (String) sib.first;
                            int sno = (Integer) sib.second;
                            this.owner.loadingTasks.remove(MailContentCache.loadingKey(sn, sno));
                        }
                    }
                }
                break;
            }
            case 4: {
                // Content is null when PageLoadTask's fetch failed or could not run; then only the
                // bookkeeping below happens.
                ContentEntry entry = (ContentEntry) message.obj;
                String msgId = entry.msgId;
                MessageDetail content = entry.content;
                if (content != null) {
                    if (this.owner.isStorageReady()) {
                        MailContentCache.memoryCache.put(this.owner.accountKey(content.getMsgId()), content);
                        this.owner.attachmentsByMsgId.put(content.getMsgId(), content.getAttachments());
                        this.owner.notifyContentLoaded(content);
                    } else {
                        // Content that arrives while storage is not ready is dropped, and
                        // clearAccount is scheduled for this account.
                        ThreadPools.executeKeyedDelayed(this.owner.accountId,
                            new ClearAccountAfterPageLoadTask(this), System.currentTimeMillis());
                    }
                }
                // The msgId leaves loadedMsgIds whether or not content arrived or was stored.
                this.owner.loadedMsgIds.remove(msgId);
                break;
            }
            case 5: {
                // The pair holds attachments by msgId first and file infos second, or is null if
                // InitLoadTask's database load threw.
                Pair result = (Pair) message.obj;
                if (this.owner.isStorageReady() && result != null) {
                    this.owner.attachmentsByMsgId.putAll((Map) result.first);
                    this.owner.fileInfos.putAll((Map) result.second);
                }
                // ready is set and senders are notified even when the result is null or storage is
                // not ready.
                this.owner.ready = true;
                this.owner.notifySenders();
                break;
            }
            default:
                super.handleMessage(message);
                break;
        }
    }
}
