/*
 * Tracks the attachment downloads that a send waits for, gathering each part's local file name
 * until the pending list is empty and then continuing the send through onAttachmentsLoaded. Each
 * matching event first checks the reporter's running flag, which turns it into a what=5 cancel
 * report instead. A matching interrupted range or error fails the send with a what=3 report that
 * carries arg1 0 and an error code in arg2. The two progress callbacks do nothing.
 */
package account;

import android.util.SparseArray;

import java.util.Iterator;
import java.util.List;

import app.attachment2.AttachmentInfo;
import app.attachment2.StatusListener;
import app.mail.model.Account;
import app.mail.model.MessageDetail;
import app.mail.model.MessageInfo;
import app.mail.model.RelativeMessage;

class SendStateListener implements StatusListener {

    final AccountMailCache mailCache;
    final List pending;
    final ProgressReporter state;
    final RelativeMessage message;
    final SparseArray results;
    final Account account;
    final MessageDetail body;

    SendStateListener(AccountMailCache mailCache, List pending, ProgressReporter state, RelativeMessage message,
                      SparseArray results, Account account, MessageDetail body) {
        this.mailCache = mailCache;
        this.pending = pending;
        this.state = state;
        this.message = message;
        this.results = results;
        this.account = account;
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
        Iterator iterator = pending.iterator();
        while (iterator.hasNext()) {
            MessageInfo info = (MessageInfo) iterator.next();
            if (accountId == info.getAccountId() && key.equals(info.getMsgId())
                    && part == info.getIdInMail()) {
                // When the flag is set, the entry stays in pending, the listener unregisters, and
                // the break ends this event at once.
                if (state.running) {
                    // 发送已取消
                    mailCache.attachmentLoader.removeAttachmentListener(this);
                    mailCache.handler.sendMessage(mailCache.handler.obtainMessage(5, message));
                    break;
                }
                // 确定使用缓存目录中的附件路径
                iterator.remove();
                // Reached only when the send is not cancelled; because the scan continues after a
                // match, duplicate pending entries for the same part are all removed.
                AttachmentInfo attachment = mailCache.attachmentLoader.getFileInfo(key, part);
                results.put(part, attachment.fileName);
                if (pending.isEmpty()) {
                    // Unregistering happens before the send continues, so the listener is gone
                    // once every part has been collected.
                    mailCache.attachmentLoader.removeAttachmentListener(this);
                    // 附件全部就绪，继续发送
                    mailCache.onAttachmentsLoaded(account, message, body, results, state);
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
                // 附件下载中断了
                mailCache.attachmentLoader.removeAttachmentListener(this);
                if (state.running) {
                    // 发送已取消
                    mailCache.handler.sendMessage(mailCache.handler.obtainMessage(5, message));
                } else {
                    // The event's range value is passed on as the error code in arg2.
                    mailCache.handler.sendMessage(mailCache.handler.obtainMessage(3, 0, range, message));
                }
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
                if (state.running) {
                    // 发送已取消
                    mailCache.handler.sendMessage(mailCache.handler.obtainMessage(5, message));
                } else {
                    // A download error is reported with the fixed error code 1005 in arg2, which
                    // SyncHandler case 3 passes to updateSendError.
                    mailCache.handler.sendMessage(mailCache.handler.obtainMessage(3, 0, 1005, message));
                }
                break;
            }
        }
    }
}
