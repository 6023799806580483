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
 * Bundles one account's mail state as plain fields: string-keyed maps and sets, plus maps of
 * messages held in a sparse array keyed by a long.
 */
final class MailCache {
    LinkedHashMap<String, RelativeMessage> pendingSends;

    List<MessageHeader> messages;

    Map<String, FolderEntry> replyStates;

    Map<String, Integer> threadIds;

    Set<String> sendFailedKeys;

    Set<String> forwardedKeys;

    LinkedHashMap<String, MailRecord> records;

    LinkedHashMap<String, MessageBody> bodies;

    /**
     * Each inner map keeps its messages in insertion order, keyed by string.
     */
    LongSparseArray<LinkedHashMap<String, ImapMessage>> folderMessages;
}
