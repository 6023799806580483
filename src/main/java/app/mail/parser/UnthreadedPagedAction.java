/*
 * Uses the same paging as the other PagedAction subclasses, but each page goes to
 * ImapMailServerAccess.setMailMarked with account3, folder and flag. The inherited account only
 * opens the connection. A failing page stops all later pages.
 */
package app.mail.parser;

import android.util.Pair;

import app.imap.ImapException;
import app.mail.model.Account;
import mail.protocol.ImapConnection;

import java.io.IOException;
import java.util.List;

final class UnthreadedPagedAction extends PagedAction<String, Pair<String, Long>>
{
  final Account account3;
  final String folder;
  final boolean flag;
  
  UnthreadedPagedAction(List<Pair<String, Long>> emails, int pageSize, Account account, Account account3, String folder, boolean flag)
  {
    super(emails, pageSize, account);
    this.account3 = account3;
    this.folder = folder;
    this.flag = flag;
  }
  
  @Override
  List<String> fetchPage(List<Pair<String, Long>> page, ImapConnection conn) throws IOException, ImapException
  {
    return ImapMailServerAccess.setMailMarked(account3, folder, page, flag, conn);
  }
}
