/*
 * Waits for a message's content to load before it is sent, reacting only to events for this
 * cache's account and this message's title. Each such event unregisters the listener first. When
 * the reporter's running flag is set, it posts a what=5 cancel report. Otherwise, loaded content
 * continues the send through onContentLoaded, and a failure posts a what=3 report with arg1 0 and
 * the loader's error code in arg2.
 */
package account;

import app.attachment2.ContentListener;
import app.mail.model.Account;
import app.mail.model.MessageDetail;
import app.mail.model.RelativeMessage;

class SendContentListener implements ContentListener {

    final AccountMailCache mailCache;
    final RelativeMessage message;
    final ProgressReporter state;
    final Account account;

    SendContentListener(AccountMailCache mailCache, RelativeMessage message, ProgressReporter state, Account account) {
        this.mailCache = mailCache;
        this.message = message;
        this.state = state;
        this.account = account;
    }

    @Override
    public void onLoaded(long accountId, String key, MessageDetail detail) {
        if (accountId == mailCache.accountId && key.equals(message.getTitle())) {
            mailCache.attachmentLoader.removeContentListener(this);
            // The flag is read only after unregistering, so a cancel that happened during the load
            // still stops the send here.
            if (state.running) {
                // 发送已取消
                mailCache.handler.sendMessage(mailCache.handler.obtainMessage(5, message));
            } else {
                mailCache.onContentLoaded(account, message, detail, state);
            }
        }
    }

    @Override
    public void onFailed(long accountId, String key, int errorCode) {
        if (accountId == mailCache.accountId && key.equals(message.getTitle())) {
            mailCache.attachmentLoader.removeContentListener(this);
            if (state.running) {
                // 发送已取消
                mailCache.handler.sendMessage(mailCache.handler.obtainMessage(5, message));
            } else {
                mailCache.handler.sendMessage(mailCache.handler.obtainMessage(3, 0, errorCode, message));
            }
        }
    }
}
