/*
 * Sends one search to each sub-account and counts the replies down in pending; the reply that
 * brings the count to zero passes the collected results, under the parent account's id, to the
 * listener.
 */
package app.folder;

import app.mail.model.AbstractMessage;
import com.syvafen.mail.helper.MailSearchHelper;
import com.syvafen.mail.helper.MailSearchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches every sub-account of an account through MailSearchHelper and hands the merged result to
 * the listener once, on the main thread, with the account's own id.
 */
class AccountSearchTask {

    final MailAccount account;
    final String content;
    final int state;
    final MailSearchListener listener;
    private final List<AbstractMessage> results = new ArrayList<AbstractMessage>();
    private int pending;

    AccountSearchTask(MailAccount account, String content, int state, MailSearchListener listener) {
        this.account = account;
        this.content = content;
        this.state = state;
        this.listener = listener;
    }

    /**
     * Call once per task: results is never cleared, so a second call would add to the first call's
     * results.
     */
    void load() {
        List<SingleAccount> subAccounts = account.getSubAccounts();
        pending = subAccounts.size();
        if (pending == 0) {
            // With no sub-accounts no search reply would ever arrive, so the empty result is
            // posted instead.
            MailFolder.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(account.getId(), content, state, results);
                }
            });
            return;
        }
        for (SingleAccount sub : subAccounts) {
            MailSearchHelper.search(sub.getId(), content, state, new MailSearchListener() {
                @Override
                public void onResult(long accountId, String searchString, int flags, List<AbstractMessage> found) {
                    results.addAll(found);
                    if (--pending == 0) {
                        // The listener receives the results list itself and is called from within
                        // this search callback.
                        listener.onResult(account.getId(), content, state, results);
                    }
                }
            });
        }
    }
}
