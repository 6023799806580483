/*
 * Splits items into consecutive pages of at most pageSize and passes each page, in order, to
 * fetchPage over one IMAP connection opened from account. The results of all pages are gathered
 * into one list. Failures are never thrown to the caller: a failed connect gives an empty list,
 * and a failing page stops the run but keeps earlier results. The connection is closed in every
 * case.
 */
package app.mail.parser;

import app.imap.ImapCommands;
import app.imap.ImapException;
import app.mail.model.Account;
import com.syvafen.mail.util.AppLogger;
import com.syvafen.mail.util.LogTag;
import mail.protocol.ImapConnection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

abstract class PagedAction<R, P> {
    int pageSize;
    List<P> items;
    Account account;

    PagedAction(List<P> items, int pageSize, Account accountV2) {
        this.pageSize = pageSize;
        this.items = items;
        this.account = accountV2;
    }

    List<R> collectAll() {
        AppLogger.logTagged(LogTag.IMAP_BASIC, "PagedAction.doAction(...) method invoked.");
        List<R> ret = new ArrayList();

        ImapConnection imapConn = null;

        try {
            imapConn = ImapCommands.connect(account, LogTag.IMAP_BASIC);
            int size = items.size();
            int start = 0;
            // The end index is inclusive. Example: 5 items with pageSize 2 give pages 0-1, 2-3 and
            // 4-4, then start 5 and end 4, which stops the loop.
            int end = Math.min(start + pageSize - 1, size - 1);
            for (; start >= 0 && end < size; ) {
                // This also covers an empty list or a pageSize of 0 or less, where end starts
                // below start and nothing is fetched.
                if (end < start) {
                    break;
                }

                List<P> batch = new ArrayList();
                for (int i = start; i <= end; i++) {
                    P o = items.get(i);
                    batch.add(o);
                }

                try {
                    ret.addAll(fetchPage(batch, imapConn));
                } catch (Exception e) {
                    // Any exception from fetchPage ends the paging, and results already added to
                    // ret are still returned.
                    break;
                }

                start = end + 1;
                end = Math.min(start + pageSize - 1, size - 1);
            }

            return ret;
        } catch (Exception ee) {
            return ret;
        } finally {
            if (imapConn != null) {
                imapConn.closeReader();
                imapConn.close();
            }
        }
    }

    abstract List<R> fetchPage(List<P> batch, ImapConnection imapConn)
            throws IOException, ImapException;
}
