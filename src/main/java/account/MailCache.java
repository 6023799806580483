package account;

import android.util.LongSparseArray;
import app.mail.model.ImapMessage;
import app.mail.model.MessageBody;
import app.mail.model.MessageHeader;
import app.mail.model.RelativeMessage;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plain field holder; the LinkedHashMap fields keep insertion order when iterated.
 */
final class MailCache {
    LinkedHashMap<String, RelativeMessage> folders;

    List<MessageHeader> messages;

    Map<String, FolderEntry> tags;

    Map<String, Integer> counts;

    Set<String> pendingKeys;

    Set<String> pendingIds;

    LinkedHashMap<String, MailRecord> records;

    LinkedHashMap<String, ImapMessage> accounts;

    LongSparseArray<LinkedHashMap<String, MessageBody>> folderLoader;
}
