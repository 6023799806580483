/*
 * Plain holder tying one AccountMailCache to messages, a folder, an account, header entries and a
 * string-to-integer map; only the owner is set at construction.
 */
package account;

import app.mail.model.Account;
import app.mail.model.ImapMessage;
import app.mail.model.MailFolder;
import app.mail.model.MessageHeader;

import java.util.List;
import java.util.Map;

class AccountSnapshot
{
    final AccountMailCache owner;
    List<ImapMessage> messages;
    MailFolder store;
    Account accountInfo;
    List<MessageHeader> entries;
    Map<String, Integer> folderMap;

    AccountSnapshot(AccountMailCache accountmailcache)
    {
        owner = accountmailcache;
    }
}
