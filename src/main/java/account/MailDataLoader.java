/*
 * Loads all cached mail data for an account on a worker thread and sends it to the owner's handler
 * as message what 1. Local bodies, outbox messages, folder messages grouped by folder id, action
 * records, forwarded and send-failed ids and reply states are read through AccountMailCache's
 * static loaders. Headers from bodies, outbox, folder messages and records are merged in that
 * order, reduced to one per message id, and passed to assignThreadIds. Everything goes into one
 * MailCache; any Throwable instead sends what 1 with a null object, so the receiver must handle
 * null.
 */
package account;

import android.util.LongSparseArray;
import app.mail.model.AbstractMessage;
import app.mail.model.ImapMessage;
import app.mail.model.MessageBody;
import app.mail.model.MessageHeader;
import app.mail.model.RelativeMessage;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MailDataLoader implements Runnable
{
    final AccountMailCache owner;

    MailDataLoader(AccountMailCache accountmailcache)
    {
        owner = accountmailcache;
    }

    @Override
    public void run()
    {
        try
        {
            List localList = AccountMailCache.loadLocalMails(owner.accountId);
            LinkedHashMap localMails = new LinkedHashMap();
            // Mails are keyed by their key in load order. A repeated key replaces the value but
            // keeps its first position.
            for(MessageBody mailbody : (List<MessageBody>)localList)
            {
                if(mailbody != null)
                    localMails.put(mailbody.getTitle(), mailbody);
            }

            List outboxList = AccountMailCache.loadOutboxMails(owner.accountId);
            LinkedHashMap outboxMails = new LinkedHashMap();
            for(RelativeMessage relativemessage : (List<RelativeMessage>)outboxList)
            {
                if(relativemessage != null)
                    outboxMails.put(relativemessage.getTitle(), relativemessage);
            }

            List folderList = AccountMailCache.loadRemoteMails(owner.accountId);
            // LongSparseArray keeps folder ids sorted ascending, so folder headers are later
            // merged folder by folder in id order, not in load order.
            LongSparseArray folderMails = new LongSparseArray();
            for(ImapMessage imapmessage : (List<ImapMessage>)folderList)
            {
                if(imapmessage != null)
                {
                    // Folder messages are grouped first by folder id, then by key within each
                    // folder.
                    LinkedHashMap byUid = (LinkedHashMap)folderMails.get(imapmessage.getLocalFolderId());
                    if(byUid == null)
                    {
                        byUid = new LinkedHashMap();
                        folderMails.put(imapmessage.getLocalFolderId(), byUid);
                    }
                    byUid.put(imapmessage.getTitle(), imapmessage);
                }
            }

            List recordList = AccountMailCache.loadActionTasks(owner.accountId);
            LinkedHashMap records = new LinkedHashMap();
            // Records are keyed by recordKey, so a later record with the same key replaces the
            // earlier one while keeping its position.
            for(MailRecord record : (List<MailRecord>)recordList)
                records.put(AccountMailCache.recordKey(record), record);

            Set forwardedIds = AccountMailCache.loadForwardedIds(owner.accountId);
            Set sendFailedIds = AccountMailCache.loadSendFailedIds(owner.accountId);
            Map tags = new HashMap();
            // Reply states are keyed by name; with duplicate names the last one loaded wins.
            for(FolderEntry emailtag : AccountMailCache.loadReplyStates(owner.accountId))
                tags.put(emailtag.name, emailtag);

            // A LinkedList lets the deduplication pass below remove entries through the iterator
            // cheaply.
            List headers = new LinkedList();
            Iterator localIterator = localMails.values().iterator();
            while(localIterator.hasNext())
            {
                AbstractMessage message = (MessageBody)localIterator.next();
                if(message != null)
                    headers.add(message.getHeader());
            }

            Iterator outboxIterator = outboxMails.values().iterator();
            while(outboxIterator.hasNext())
            {
                AbstractMessage message = (RelativeMessage)outboxIterator.next();
                if(message != null)
                    headers.add(message.getHeader());
            }

            for(int i = 0; i < folderMails.size(); i++)
            {
                LinkedHashMap byUid = (LinkedHashMap)folderMails.valueAt(i);
                if(byUid != null)
                {
                    Iterator folderIterator = byUid.values().iterator();
                    while(folderIterator.hasNext())
                    {
                        AbstractMessage message = (ImapMessage)folderIterator.next();
                        if(message != null)
                            headers.add(message.getHeader());
                    }
                }
            }

            for(MailRecord record : (Collection<MailRecord>)records.values())
            {
                // Only records carrying a header contribute; their headers come last, so they give
                // way to any earlier header with the same id.
                if(record != null && record.message != null)
                    headers.add(record.message);
            }

            // Drop headers whose message id was already seen
            Set seenIds = new HashSet();
            Iterator headerIterator = headers.iterator();
            while(headerIterator.hasNext())
            {
                MessageHeader header = (MessageHeader)headerIterator.next();
                // The first header for an id wins: if a local body and a folder message share id
                // M, only the local body's header stays.
                if(seenIds.contains(header.getMsgId()))
                {
                    headerIterator.remove();
                    continue;
                }
                seenIds.add(header.getMsgId());
            }

            Map counts = AccountMailCache.assignThreadIds(headers, null);
            MailCache mailcache = new MailCache();
            mailcache.bodies = localMails;
            mailcache.pendingSends = outboxMails;
            mailcache.folderMessages = folderMails;
            mailcache.records = records;
            mailcache.messages = headers;
            mailcache.threadIds = counts;
            mailcache.replyStates = tags;
            mailcache.forwardedKeys = forwardedIds;
            mailcache.sendFailedKeys = sendFailedIds;
            // obtainMessage(1, obj) sets what to 1 and obj to the MailCache, which the handler
            // then reads on its own thread.
            owner.handler.sendMessage(owner.handler.obtainMessage(1, mailcache));
        }
        catch(Throwable throwable)
        {
            // Any failure, including a runtime error inside a loader, still sends what 1 so the
            // receiver gets a reply either way, with null as the object.
            owner.handler.sendMessage(owner.handler.obtainMessage(1, null));
        }
    }
}
