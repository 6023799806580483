/*
 * Plain holder tying an AccountMailCache to header entries, folder messages keyed by string, a key
 * set, a folder map, a count and a flag.
 */
package account;

import app.mail.model.ImapMessage;
import app.mail.model.MessageHeader;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MailboxSnapshot
{
    final AccountMailCache owner;
    List<MessageHeader> entries;
    LinkedHashMap<String, ImapMessage> messagesByUid;
    Set<String> keys;
    Map<String, Integer> folderMap;
    int count;
    boolean flag;

    MailboxSnapshot(AccountMailCache accountmailcache)
    {
        owner = accountmailcache;
    }
}
