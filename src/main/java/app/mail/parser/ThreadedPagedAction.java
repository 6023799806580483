/*
 * Pages (string, long) pairs through PagedAction and passes each page to
 * ImapMailServerAccess.setMailUnread with account2, folder and flag over the shared connection.
 * account2 is a separate constructor argument from the inherited account, which only opens the
 * connection, so the two may differ. The returned strings of all pages are joined in order.
 */
package app.mail.parser;

import android.util.Pair;

import app.imap.ImapException;
import app.mail.model.Account;
import mail.protocol.ImapConnection;

import java.io.IOException;
import java.util.List;

final class ThreadedPagedAction extends
        PagedAction<String, Pair<String, Long>> {
    final Account account2;
    final String folder;
    final boolean flag;

    ThreadedPagedAction(List<Pair<String, Long>> emails, int pageSize, Account account, Account account2,
                        String folder, boolean flag) {
        super(emails, pageSize, account);
        this.account2 = account2;
        this.folder = folder;
        this.flag = flag;
    }

    @Override
    public List<String> fetchPage(List<Pair<String, Long>> page,
                                  ImapConnection conn) throws IOException, ImapException {
        return ImapMailServerAccess.setMailUnread(account2, this.folder, page,
                flag, conn);
    }

}
