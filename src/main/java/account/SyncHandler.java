/*
 * Runs on the given Looper and applies results from worker tasks and listeners to the shared
 * AccountMailCache state, chosen by msg.what. Code 1 installs and repairs the cache snapshot
 * loaded from storage, 2 finishes a move, 3 finishes a send, 4 updates send progress, 5 finishes a
 * cancelled send and 6 applies a refreshed reply state. Cases run one at a time on that Looper's
 * thread, so the cache fields they touch change in message order. Codes 3 and 5 also release the
 * cache's wake lock once no send remains in progressReporters.
 */
package account;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LongSparseArray;
import android.util.Pair;

import com.syvafen.mail.helper.MailSendingStateNotifyHelper;
import com.syvafen.mail.util.PushStatistics;
import com.syvafen.mail.util.ThreadPools;

import app.attachment2.UserContentCache;
import app.config.MailConfig;
import app.mail.model.Account;
import app.mail.model.FolderType;
import app.mail.model.ImapMessage;
import app.mail.model.MailAddress;
import app.mail.model.MailFolder;
import app.mail.model.MailMessage;
import app.mail.model.MessageBody;
import app.mail.model.RelativeMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SyncHandler extends Handler {

    final AccountMailCache mailCache;

    SyncHandler(AccountMailCache mailCache, Looper looper) {
        super(looper);
        this.mailCache = mailCache;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // 在内部存储中邮件已加载

                mailCache.loaded = true;
                // Only a non-null MailCache in obj is installed; with a null obj, the
                // notifications after this block still run, so listeners learn that loading ended.
                if (mailCache.isLoaded() && msg.obj != null) {
                    MailCache cache = (MailCache) msg.obj;
                    // 更新邮件缓存信息
                    mailCache.bodies = (LinkedHashMap) cache.bodies;
                    // The snapshot's collections are assigned as they are, not merged, so whatever
                    // these fields held before this message is replaced.
                    mailCache.pendingSends = cache.pendingSends;
                    mailCache.folderMessages = (LongSparseArray) cache.folderMessages;
                    mailCache.mailRecords = cache.records;
                    mailCache.threadIds = cache.threadIds;
                    mailCache.replyStates = cache.replyStates;
                    mailCache.forwardedKeys = cache.forwardedKeys;
                    mailCache.sendFailedKeys = cache.sendFailedKeys;
                    // The keys are copied into an array first, so the removals below cannot shift
                    // the indices being walked.
                    long[] keys = new long[mailCache.folderMessages.size()];
                    for (int i = 0; i < mailCache.folderMessages.size(); i++) {
                        keys[i] = mailCache.folderMessages.keyAt(i);
                    }
                    for (long rowId : keys) {
                        // A row id the account does not know is dropped here and its stored mails
                        // are removed on a worker thread.
                        if (!mailCache.hasFolder(rowId)) {
                            mailCache.folderMessages.remove(rowId);
                            ThreadPools.submitDefault(new RemoveMailTask(this, rowId));
                        }
                    }
                    // 未发送完成的邮件放回草稿箱
                    if (!mailCache.pendingSends.isEmpty()) {
                        List<MailFolder> folders = mailCache.folderSource.getFoldersByType(MailConfig.autoSaveFolder);
                        // Pending sends left from an earlier run are treated as failed. Each goes
                        // to the first auto-save folder, or to its own folder when none exists, is
                        // added to sendFailedKeys and gets a notification with code 1006.
                        long rowId = folders.isEmpty() ? -1 : folders.get(0).getRowId();
                        for (RelativeMessage pending : mailCache.pendingSends.values()) {
                            if (pending != null) {
                                mailCache.sendFailedKeys.add(pending.getTitle());
                                // The arguments 0 and false match the failure path of code 3,
                                // where threadId is 0 and success is false.
                                MessageBody body = new MessageBody(pending.getAccountId(),
                                        rowId >= 0 ? rowId : pending.getFolderId(), pending.getTitle(),
                                        pending.isUnread(), pending.isFlagged(), pending.getHeader(),
                                        pending.getRelativeType(), 0, false, pending.getLoadMode());

                                mailCache.bodies.put(body.getTitle(), body);
                                MailSendingStateNotifyHelper.getInstance().showNotification(body.getHeader(), 1006);
                            }
                        }
                        // pendingSends is cleared only after the loop, which avoids changing the
                        // map while its values() view is being iterated.
                        mailCache.pendingSends.clear();
                        MailSendingStateNotifyHelper.getInstance().cancelAll();
                        mailCache.postMailListChanged();
                        mailCache.postOutboxChanged();
                        mailCache.postFlagsChanged();
                    }
                    // 清除下已经删除的内容
                    Iterator iterator = mailCache.mailRecords.values().iterator();
                    // A record is kept only if folderMessages still holds a message under the
                    // record's subject in the folder with the record's id. This runs before the
                    // size trimming below, so stale records cannot stop that trimming.
                    while (iterator.hasNext()) {
                        MailRecord record = (MailRecord) iterator.next();
                        LinkedHashMap<String, ImapMessage> messages = (LinkedHashMap) mailCache.folderMessages.get(record.id);
                        ImapMessage get = messages == null ? null : messages.get(record.subject);

                        if (get == null) {
                            iterator.remove();
                        }
                    }
                    // 每个文件夹的邮件数量有上限（默认 1000），超过的旧邮件删除
                    List<MailFolder> all = mailCache.folderSource.getFolders();
                    for (MailFolder folder : all) {
                        Integer limit = MailConfig.folderLimits.get(folder.getFolderType());
                        if (limit == null) {
                            // Folder types without an entry in MailConfig.folderLimits use 1000.
                            limit = 1000;
                        }
                        // 清理邮件
                        LinkedHashMap<String, ImapMessage> messages = (LinkedHashMap) mailCache.folderMessages.get(folder.getRowId());
                        if (messages != null && messages.size() > limit) {
                            // For example, 1003 messages with a limit of 1000 give count 3, so at
                            // most the first 3 entries in the map's iteration order are removed.
                            int count = messages.size() - limit;
                            boolean removed = false;
                            int i = 0;
                            Iterator<Map.Entry<String, ImapMessage>> it = messages.entrySet().iterator();
                            // it.next() is called only when the count test fails, so the loop
                            // stops after count removals without reading another entry. The first
                            // entry that still has a mail record also ends the trimming, is kept,
                            // and can leave fewer than count removed.
                            while (it.hasNext()) {
                                // 遇到仍有记录的邮件时停止清理
                                if (i++ >= count
                                        || mailCache.mailRecords.get(AccountMailCache.getMailKey(it.next().getValue())) != null) {
                                    break;
                                }
                                it.remove();
                                removed = true;
                            }
                            if (removed) {
                                // The folder cache is written only when something was removed.
                                mailCache.saveFolderCache(folder.getRowId());
                            }
                        }
                    }
                    // 更新文件夹未读数量
                    mailCache.updateUnreadCounts();
                    // 清除已经无效的邮件状态
                    mailCache.removeStaleFlags();
                    // 加载各文件夹的内容
                    for (int i = 0; i < mailCache.folderMessages.size(); i++) {
                        // Unread counts and stale flags are handled after pending sends were put
                        // back and folders trimmed, so both changes are included. folderMessages
                        // is walked after unknown folders were removed, so only known folders are
                        // loaded, with the arguments true and 10.
                        long folderId = mailCache.folderMessages.keyAt(i);
                        mailCache.requestLoadFolder(folderId, true, 10);
                    }
                    // Headers come from the snapshot's messages, not from folderMessages.
                    mailCache.headerCache.cacheHeaders(cache.messages);
                    // 保存邮件到 ROM
                    mailCache.scheduleFlush();
                    // 刷新本地邮件
                    mailCache.refreshLocalMails();
                    // 刷新本地回复状态
                    mailCache.refreshReplyStates();
                }

                // These notifications run whether or not a snapshot was installed.
                mailCache.postStateChanged();
                // 通知界面更新内容
                List<MailFolder> all = mailCache.folderSource.getFolders();
                for (MailFolder folder : all) {
                    mailCache.postFolderChanged(folder.getRowId());
                }

                // 通知同步状态
                mailCache.postSyncChanged();
                break;

            case 2:
                // 移动邮件完成
                if (mailCache.isLoaded()) {
                    // obj is the moved MessageBody and arg1 is 1 for success.
                    MessageBody body = (MessageBody) msg.obj;
                    boolean success = msg.arg1 != 0;
                    // 移除等待队列
                    mailCache.sendingBodies.remove(body.getTitle());

                    // The entry has already left sendingBodies either way; a failed move changes
                    // nothing else.
                    if (success) {
                        // The title decides which side of the move this cache holds. With no local
                        // copy, loadMoveMessage fetches the message. Otherwise the local copy is
                        // dropped, its attachment info is saved under the target folder id and its
                        // content is preloaded.
                        MessageBody src = mailCache.bodies.get(body.getTitle());
                        if (src == null) {
                            // 邮件被移动出去了
                            mailCache.loadMoveMessage(body);
                        } else {
                            // 原来的邮件移走了
                            mailCache.bodies.remove(src.getTitle());
                            mailCache.postMailListChanged();
                            // 保存原始的附件信息
                            mailCache.saveMoveAttachment(body.getFolderId(), src);
                            // 保存原文件
                            mailCache.attachmentLoader.preloadContent(mailCache.accountId, src.getTitle());
                        }
                        // 邮件被移动，未读数量变化
                        mailCache.updateUnreadCounts();
                        // 新邮件在新的文件夹中
                        mailCache.postFolderChanged(body.getFolderId());
                        // The source folder is notified only when it differs from the target,
                        // avoiding a second notice for the same folder.
                        if (src != null && src.getFolderId() != body.getFolderId()) {
                            // 邮件原来的文件夹也通知一下
                            mailCache.postFolderChanged(src.getFolderId());
                        }
                    }
                }
                break;

            case 3:
                // 发送邮件完成
                RelativeMessage related = (RelativeMessage) msg.obj;
                // arg1 carries success and arg2 the error code; obj is the RelativeMessage.
                boolean success = msg.arg1 != 0;
                int errorCode = msg.arg2;

                if (mailCache.isLoaded()) {
                    // 确定文件夹位置
                    List<MailFolder> folders;
                    if (success) {
                        folders = mailCache.folderSource.getFoldersByType(MailConfig.defaultSentFolder);
                    } else {
                        folders = mailCache.folderSource.getFoldersByType(MailConfig.autoSaveFolder);
                    }
                    // The first folder of the chosen type is used; -1 means none exists, and the
                    // message then keeps its own folder id.
                    long rowId = folders.isEmpty() ? -1 : folders.get(0).getRowId();
                    // 本地邮件
                    RelativeMessage local = mailCache.pendingSends.remove(related.getTitle());
                    // The stored pending copy is preferred over obj, so the steps below use the
                    // cache's version of the message.
                    if (local != null) {
                        related = local;
                    }
                    // 发件箱更新
                    mailCache.postOutboxChanged();
                    if (!success) {
                        // 草稿箱更新

                        mailCache.sendFailedKeys.add(related.getTitle());
                        mailCache.postFlagsChanged();
                    }
                    // 发送成功时保留 1 分钟的撤消时间
                    final long threadId = success ? System.currentTimeMillis() + 60000L : 0;
                    // 邮件自动保存到相应的文件夹
                    MessageBody body = new MessageBody(mailCache.accountId, rowId >= 0 ? rowId : related.getFolderId(),
                            related.getTitle(), related.isUnread(), related.isFlagged(), related.getHeader(),
                            related.getRelativeType(), threadId, success, related.getLoadMode());

                    mailCache.bodies.put(body.getTitle(), body);
                    // 通知邮件列表更新
                    mailCache.postMailListChanged();
                    // RefreshTask runs 61000 ms later, one second after the stored deadline, so
                    // the refresh sees the undo window as over.
                    if (success) {
                        // 1 分钟后清除撤消状态
                        mailCache.handler.postDelayed(new RefreshTask(this), 61000L);
                    } else {
                        // 清除本地邮件
                        mailCache.refreshLocalMails();
                    }

                    if (success) {
                        // 邮件发送成功，标记原邮件的回复或转发状态
                        UserContentCache userContent = UserContentCache.getInstance(mailCache.accountId);
                        // Reply and forward marks come from the composed content, looked up by
                        // title; any other relative type changes nothing.
                        MailMessage orignal = userContent.getContent(related.getTitle());
                        if (orignal != null) {
                            switch (orignal.getRelativeType()) {
                                case REPLY_MAIL:
                                    mailCache.markReplyState(orignal.getRelativeMsgId());
                                    break;
                                case FORWARD_MAIL:
                                    mailCache.markForwarded(orignal.getRelativeMsgId());
                                    break;
                            }
                        }

                        // 添加联系人
                        ContactCache contactCache = ContactCache.getInstance(mailCache.accountId);

                        // Senders and the To and Cc recipients are added as contacts with the
                        // body's date; Bcc addresses are not read.
                        for (MailAddress address : body.getFrom()) {
                            contactCache.putContact(address.getLocalPart(), address.getDomain(),
                                    address.getDisplayName(), body.getDate());
                        }

                        for (MailAddress address : body.getTo()) {
                            contactCache.putContact(address.getLocalPart(), address.getDomain(),
                                    address.getDisplayName(), body.getDate());
                        }

                        for (MailAddress address : body.getCc()) {
                            contactCache.putContact(address.getLocalPart(), address.getDomain(),
                                    address.getDisplayName(), body.getDate());
                        }
                    }

                    // sentId is the first folder of type SENT, which can differ from the
                    // MailConfig.defaultSentFolder folder used for rowId. A successful message
                    // saved outside that folder is remembered in sentIds; no entry is made when no
                    // SENT folder exists.
                    long sentId = -1;
                    List<MailFolder> sents = mailCache.folderSource.getFoldersByType(FolderType.SENT);
                    if (!sents.isEmpty()) {
                        sentId = sents.get(0).getRowId();
                    }
                    // 记录没有保存到已发送文件夹的邮件
                    if (success && sentId >= 0 && body.getFolderId() != sentId) {
                        mailCache.sentIds.add(body.getTitle());
                    }
                    mailCache.updateUnreadCounts();
                    // 刷新文件夹
                    mailCache.postFolderChanged(related.getFolderId());
                    // When the target is the message's own folder, that folder receives two change
                    // notices.
                    if (rowId >= 0) {
                        mailCache.postFolderChanged(rowId);
                    }
                }

                // This cleanup runs whatever the load state, so a finished send always leaves
                // progressReporters and cancelledIds.
                mailCache.progressReporters.remove(related.getTitle());
                // cancelled is true only if the title was in cancelledIds; it is passed to
                // updateSendResult on success.
                boolean cancelled = mailCache.cancelledIds.remove(related.getTitle());

                if (success) {
                    mailCache.updateSendResult(related.getHeader(), cancelled);
                    // Failures while recording statistics are swallowed, so they cannot skip the
                    // wake lock release below.
                    try {
                        HashMap<String, String> properties = new HashMap<>();
                        Account account = mailCache.accountManager.getAccountById(mailCache.accountId);
                        // email_type is the account's address tail, or "Unknown" when the account
                        // is not found.
                        properties.put("email_type", account == null ? "Unknown" : account.getEmailAddrTail());
                        PushStatistics.recordEventWithParams("send_mail_succ", properties);
                    } catch (Throwable ignore) {
                    }
                } else {
                    mailCache.updateSendError(related.getHeader(), errorCode);
                    try {
                        HashMap<String, String> properties = new HashMap<>();
                        Account account = mailCache.accountManager.getAccountById(mailCache.accountId);
                        properties.put("email_type", account == null ? "Unknown" : account.getEmailAddrTail());
                        properties.put("error_code", "" + errorCode);
                        PushStatistics.recordEventWithParams("send_mail_fail", properties);
                    } catch (Throwable ignore) {
                    }
                }
                // 释放运行锁
                if (mailCache.wakeLock != null && mailCache.progressReporters.isEmpty()) {
                    // Reporters were removed above, so the lock is released when this was the last
                    // send in progress; nulling it prevents a second release.
                    mailCache.wakeLock.release();
                    mailCache.wakeLock = null;
                }

                break;

            case 4:
                // 更新发送进度
                if (mailCache.isLoaded()) {
                    // obj pairs the message with its progress count.
                    Pair<RelativeMessage, Integer> progress = (Pair<RelativeMessage, Integer>) msg.obj;
                    related = progress.first;
                    int count = progress.second;
                    // A send that already finished or was cancelled has no reporter, so a late
                    // progress message is ignored.
                    ProgressReporter reporter = mailCache.progressReporters.get(related.getTitle());
                    if (reporter != null) {
                        reporter.count = count;
                        mailCache.updateSendState(related.getHeader(), count);
                    }
                }
                break;

            case 5:
                // 撤消发送完成
                related = (RelativeMessage) msg.obj;

                if (mailCache.isLoaded()) {
                    // 本地邮件
                    RelativeMessage local = mailCache.pendingSends.remove(related.getTitle());
                    // 发件箱更新
                    mailCache.postOutboxChanged();
                    // A cancelled message still in pendingSends returns to its own folder with 0
                    // and false, the same values as a failed send. Without a pending copy, only
                    // the obj's folder is notified.
                    if (local != null) {
                        MessageBody body = new MessageBody(mailCache.accountId, local.getFolderId(),
                                local.getTitle(), local.isUnread(), local.isFlagged(), local.getHeader(),
                                local.getRelativeType(), 0, false, local.getLoadMode());

                        mailCache.bodies.put(body.getTitle(), body);
                        // 通知邮件列表更新
                        mailCache.postMailListChanged();
                        // 清除本地邮件
                        mailCache.refreshLocalMails();
                        mailCache.updateUnreadCounts();
                        // 更新发送状态
                        mailCache.updateCancelResult(local.getHeader());
                        mailCache.postFolderChanged(local.getFolderId());
                    }
                    // 当前的邮件
                    mailCache.postFolderChanged(related.getFolderId());
                }

                // As in code 3, cleanup and the wake lock release run whatever the load state.
                mailCache.progressReporters.remove(related.getTitle());
                mailCache.cancelledIds.remove(related.getTitle());

                // 释放运行锁
                if (mailCache.wakeLock != null && mailCache.progressReporters.isEmpty()) {
                    mailCache.wakeLock.release();
                    mailCache.wakeLock = null;
                }
                break;

            case 6:
                // 刷新回复状态完成
                boolean updated = msg.arg1 != 0;
                // arg1 marks that the state was updated and arg2 that a reply was found; obj is
                // the key into replyStates.
                boolean replied = msg.arg2 != 0;
                String key = (String) msg.obj;

                mailCache.statePendings.remove(key);
                // The key leaves statePendings even when replyStates has no entry for it.
                FolderEntry folderEntry = mailCache.replyStates.get(key);
                boolean changed = false;
                if (folderEntry != null) {
                    // An update resets the entry to read with count and time 0. Otherwise, a found
                    // reply on an unread entry raises count, for example from 2 to 3, and stamps
                    // the current time. A reply on a read entry changes nothing.
                    if (updated) {
                        folderEntry.unread = false;
                        folderEntry.count = 0;
                        folderEntry.time = 0;
                        changed = true;
                    } else if (replied && folderEntry.unread) {
                        folderEntry.count += 1;
                        folderEntry.time = System.currentTimeMillis();
                        changed = true;
                    }
                }
                // Listeners are told only when an entry actually changed.
                if (changed) {
                    mailCache.postReplyChanged();
                }
                break;

            default:
                // Unknown codes fall through to the base Handler.
                super.handleMessage(msg);
        }
    }
}
