package app.mail.parser;

import android.util.Pair;

import app.imap.ImapException;
import app.mail.model.Account;
import mail.protocol.ImapConnection;

import java.io.IOException;
import java.util.List;

/**
 * Runs deleteMail on each page in folder with account4; the inherited account only opens the
 * connection.
 */
final class PagedFetchAction extends PagedAction<String, Pair<String, Long>>
{
  final Account account4;
  final String folder;
  
  PagedFetchAction(List<Pair<String, Long>> emails, int pageSize, Account account, Account account4, String folder)
  {
    super(emails, pageSize, account);
    this.account4 = account4;
    this.folder = folder;
  }
  
  @Override
  List<String> fetchPage(List<Pair<String, Long>> page, ImapConnection conn) throws IOException, ImapException
  {
    return ImapMailServerAccess.deleteMail(account4, folder, page, conn);
  }
}
