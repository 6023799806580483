/*
 * Pages a list of (string, long) pairs through PagedAction and hands each page to
 * ImapMailServerAccess.copyMail with account5 and the folders first and second, over the shared
 * connection. The inherited account only opens that connection. Results from all pages are joined
 * in order.
 */
package app.mail.parser;

import android.util.Pair;

import app.imap.ImapException;
import app.mail.model.Account;
import app.mail.model.MailFolder;
import mail.protocol.ImapConnection;

import java.io.IOException;
import java.util.List;

final class PagedPairAction extends PagedAction<String, Pair<String, Long>> {
    final Account account5;
    final MailFolder first;
    final MailFolder second;

    PagedPairAction(List<Pair<String, Long>> emails, int pageSize, Account account, Account account5, MailFolder first, MailFolder second) {
        super(emails, pageSize, account);
        this.account5 = account5;
        this.first = first;
        this.second = second;
    }

    @Override
    public List<String> fetchPage(List<Pair<String, Long>> page, ImapConnection conn) throws IOException, ImapException {
        return ImapMailServerAccess.copyMail(account5, first, page, second, conn);
    }
}
