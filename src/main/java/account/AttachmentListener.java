/*
 * Waits for the download of each pending attachment part of a message being moved and collects
 * their local file names by part number. Each onStop that matches a pending entry removes it and
 * records the loader's file name. When the list becomes empty, the listener unregisters itself and
 * hands the collected paths to onMoveAttachmentsLoaded. A matching onStopRange or onError instead
 * unregisters it and posts a failed what=2 move report to the handler.
 */
package account;

import android.util.SparseArray;

import java.util.Iterator;
import java.util.List;

import app.attachment2.AttachmentInfo;
import app.attachment2.StatusListener;
import app.mail.model.Account;
import app.mail.model.MessageBody;
import app.mail.model.MessageDetail;
import app.mail.model.MailFolder;
import app.mail.model.MessageInfo;

class AttachmentListener implements StatusListener {

    final AccountMailCache mailCache;
    /**
     * Holds the MessageInfo entries still waiting for download; onStop shrinks it as parts finish.
     */
    final List pending;
    final SparseArray results;
    final Account account;
    final MailFolder folder;
    final MessageBody message;
    final MessageDetail body;

    AttachmentListener(AccountMailCache mailCache, List pending, SparseArray results, Account account,
                       MailFolder folder, MessageBody message, MessageDetail body) {
        this.mailCache = mailCache;
        this.pending = pending;
        this.results = results;
        this.account = account;
        this.folder = folder;
        this.message = message;
        this.body = body;
    }

    @Override
    public void onProgress(long accountId, String key, int part) {
    }

    @Override
    public void onProgressRange(long accountId, String key, int part, int range) {
    }

    @Override
    public void onStop(long accountId, String key, int part) {
        // The iterator lets matched entries be removed during the scan, and the scan continues
        // after a match, so duplicate entries for the same part are all removed by one event.
        Iterator iterator = pending.iterator();
        while (iterator.hasNext()) {
            MessageInfo info = (MessageInfo) iterator.next();
            if (accountId == info.getAccountId() && key.equals(info.getMsgId())
                    && part == info.getIdInMail()) {
                // 缓存中的附件
                iterator.remove();
                AttachmentInfo attachment = mailCache.attachmentLoader.getFileInfo(key, part);
                // Keys are part numbers, so a part maps to one file name and a repeated event
                // overwrites it.
                results.put(part, attachment.fileName);
                // The listener is unregistered before handing off, once every part has been
                // collected.
                if (pending.isEmpty()) {
                    mailCache.attachmentLoader.removeAttachmentListener(this);
                    mailCache.onMoveAttachmentsLoaded(account, folder, message, body, results);
                    break;
                }
            }
        }
    }

    @Override
    public void onStopRange(long accountId, String key, int part, int range) {
        for (MessageInfo info : (List<MessageInfo>) pending) {
            if (accountId == info.getAccountId() && key.equals(info.getMsgId())
                    && part == info.getIdInMail()) {
                // Matching uses the same account, message id and part test as onStop, but no entry
                // is removed: the listener is dropped and the move is reported as failed with arg1
                // 0.
                mailCache.attachmentLoader.removeAttachmentListener(this);
                // 移动失败
                mailCache.handler.sendMessage(mailCache.handler.obtainMessage(2, 0, 0, message));
                break;
            }
        }
    }

    @Override
    public void onError(long accountId, String key, int part) {
        for (MessageInfo info : (List<MessageInfo>) pending) {
            if (accountId == info.getAccountId() && key.equals(info.getMsgId())
                    && part == info.getIdInMail()) {
                // 附件下载失败
                mailCache.attachmentLoader.removeAttachmentListener(this);
                mailCache.handler.sendMessage(mailCache.handler.obtainMessage(2, 0, 0, message));
                break;
            }
        }
    }
}
