/*
 * Refreshes a locally held IMAP message list against the server over a single connection. The
 * result is a MessageListPage holding the merged mails, how many of them are new, whether older
 * mails remain, and the message ids whose flags include \ANSWERED. Both public entry points
 * connect, SELECT the folder and read its message count. They then locate the local list's top
 * mail (index 0) and, for a full refresh, its bottom mail on the server by fetching their stored
 * uids and comparing message ids. When these anchors are found, sequence ranges above, between and
 * below them are fetched; when not, a batched backward scan rebuilds the list by message id.
 * Parsed headers go into a per-account header cache, from which keyed lists become ImapMessage
 * objects, and result lists are deduplicated by title.
 */
package app.mail.parser;

import android.text.TextUtils;
import android.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;

import app.attachment2.MsgIdHeaderCache;
import com.syvafen.mail.util.AppLogger;
import com.syvafen.mail.util.LogTag;
import app.imap.ImapCommands;
import app.imap.ImapException;
import app.mime.CodecUtils;
import app.mime.MessageHeaderUtils;
import org.apache.james.mime4j.field.Field;
import org.apache.james.mime4j.message.Header;
import app.mail.model.Account;
import app.mail.model.ImapMessage;
import app.mail.model.ImapMessageKey;
import app.mail.model.MailAddress;
import app.mail.model.MailFolder;
import app.mail.model.MessageHeader;
import app.mail.model.MessageListPage;
import app.mail.model.Titled;
import mail.protocol.response.FolderNameEncoder;
import mail.protocol.response.ImapResponse;
import mail.protocol.response.ImapResponseItem;
import mail.protocol.AlertException;
import mail.protocol.ImapConnection;

/**
 * Holds only static methods and one constant; each public call opens its own connection and builds
 * its own answered-id set, which the helpers below fill in as a shared accumulator.
 */
public final class ImapMailListRefreshHelper {
    /**
     * Placeholder title for keys whose uid matched no local mail; each one is later replaced by a
     * fetched key with the same uid or removed.
     */
    private static final String INVALID_MESSAGE_ID = "INVALID_MESSAGE_ID";

    /**
     * Fetches only mails above the local top anchor and puts them in front of localMails; older
     * local mails are returned as they are, without refreshed flags or headers, and answered ids
     * cover only mails fetched in this call.
     */
    public static MessageListPage refreshOnlyNew(Account account, MailFolder folder, List<ImapMessage> localMails)
            throws IOException, ImapException {
        AppLogger.logTagged(LogTag.IMAP_BASIC, "ImapMailListRefreshHelper.refreshOnlyNew(...) invoked.");
        ImapConnection connection = null;
        // Message ids whose FLAGS include \ANSWERED; the fetch helpers add to this one set and it
        // is returned inside the page.
        HashSet<String> answeredIds = new HashSet<>();
        try {
            AppLogger.logTagged(LogTag.IMAP_BASIC, "Try to get connection...");
            connection = ImapCommands.connect(account, LogTag.IMAP_BASIC);
            String encodedName = FolderNameEncoder.encode(folder.getServerName());
            AppLogger.logTagged(LogTag.IMAP_BASIC, "Try to SELECT target folder...");
            // The folder is created if SELECT needs it; the pair's first element holds the
            // responses, and a non-null second element is a connection that replaces the current
            // one.
            Pair selectResult = ImapCommands.selectFolderCreatingIfNecessary(account, connection, encodedName,
                    folder.getServerName(), folder.getFolderType(), LogTag.IMAP_BASIC);
            List selectResponses = (List) selectResult.first;
            if (selectResult.second != null) {
                // Reassigning keeps later fetches and the finally block on the connection that has
                // the folder selected.
                connection = (ImapConnection) selectResult.second;
            }

            // totalCount is also the highest sequence number, so every range fetched below lies
            // within 1..totalCount.
            int totalCount = ImapCommands.countExists(selectResponses);
            AppLogger.logTagged(LogTag.IMAP_BASIC, "Got mail count from SELECT result: " + totalCount);
            if (totalCount == 0) {
                // An empty folder yields an empty page with no new mails and no more to load;
                // localMails is discarded.
                return new MessageListPage(new ArrayList<>(), 0, false, answeredIds);
            }

            if (localMails.isEmpty()) {
                AppLogger.logTagged(LogTag.IMAP_BASIC, "Local mail list is empty. Try to get newest mails.");
                // With nothing held locally, the last 20 sequence ids are fetched: for totalCount
                // 100 that is 81..100, for 15 it is 1..15.
                List<ImapMessage> newestMails = getNewestMails(connection, account, folder, 20, totalCount, answeredIds);
                removeDuplicates(newestMails);
                // Every fetched mail counts as new here, and the more-flag is true whatever
                // totalCount is, unlike the same branch of refreshAllAndLoadMore.
                return new MessageListPage(newestMails, newestMails.size(), true, answeredIds);
            }

            AppLogger.logTagged(LogTag.IMAP_BASIC, "Try to get topSequenceId...");
            // Sequence number of the first local mail, scanning from index 0, whose stored uid
            // still resolves to the same message id; 0 means no anchor was found.
            int topSequenceId = getTopSequenceId(connection, localMails, totalCount);
            AppLogger.logTagged(LogTag.IMAP_BASIC, "topSequenceId is " + topSequenceId);
            if (topSequenceId == 0) {
                AppLogger.logTagged(LogTag.IMAP_BASIC, "topSequenceId not found, maybe uid is changed.");
                // loadMoreCount 0 limits the fallback scan to the local list size plus its fixed
                // margins.
                return handleUidChangeNotExactly(connection, localMails, account, folder, totalCount, 0, answeredIds);
            }

            // An anchor already at the highest sequence number means nothing lies above it, so
            // localMails returns unchanged with zero new.
            if (topSequenceId == totalCount) {
                AppLogger.logTagged(LogTag.IMAP_BASIC, "topSequenceId equals to totalCount, no new mails.");
                return new MessageListPage(localMails, 0, true, answeredIds);
            }

            AppLogger.logTagged(LogTag.IMAP_BASIC, "Try to get mails before topSequenceId...");
            // Fetches sequence ids topSequenceId+1..totalCount; an anchor of 95 in a folder of 100
            // fetches 96..100.
            List<ImapMessage> newerMails = getNewestMailsFromTopSequenceId(connection, account, folder, topSequenceId,
                    answeredIds, totalCount);
            removeDuplicates(newerMails);
            // Counted before merging, so fetched mails whose message id is already held locally do
            // not count as new.
            int newMailCount = countNewMails(localMails, newerMails);
            // Fetched mails come first, so the following dedup keeps the server copy of any shared
            // message id and drops the older local entry.
            newerMails.addAll(localMails);
            removeDuplicates(newerMails);
            return new MessageListPage(newerMails, newMailCount, true, answeredIds);
        } catch (IOException e) {
            AppLogger.logTagged(LogTag.IMAP_BASIC, CodecUtils.stackTraceToString(e));
            throw e;
        } catch (ImapException e) {
            AppLogger.logTagged(LogTag.IMAP_BASIC, CodecUtils.stackTraceToString(e));
            throw e;
        } finally {
            if (connection != null) {
                // closeReader runs before close on whichever connection is current at this point,
                // including a replacement returned by SELECT.
                connection.closeReader();
                connection.close();
            }
        }
    }

    /**
     * Refreshes the whole local range from the server (uids, flags, headers) and also loads up to
     * loadMoreCount older mails below the local bottom; both anchors must be found, otherwise the
     * backward scan takes over.
     */
    public static MessageListPage refreshAllAndLoadMore(Account account, MailFolder folder, List<ImapMessage> localMails,
            int loadMoreCount) throws IOException, ImapException {
        AppLogger.logTagged(LogTag.IMAP_BASIC, "ImapMailListRefreshHelper.refreshAllAndLoadMore(...) invoked.");
        ImapConnection connection = null;
        HashSet<String> answeredIds = new HashSet<>();
        try {
            AppLogger.logTagged(LogTag.IMAP_BASIC, "Try to get connection...");
            connection = ImapCommands.connect(account, LogTag.IMAP_BASIC);
            String encodedName = FolderNameEncoder.encode(folder.getServerName());
            AppLogger.logTagged(LogTag.IMAP_BASIC, "Try to SELECT target folder...");
            Pair selectResult = ImapCommands.selectFolderCreatingIfNecessary(account, connection, encodedName,
                    folder.getServerName(), folder.getFolderType(), LogTag.IMAP_BASIC);
            List selectResponses = (List) selectResult.first;
            if (selectResult.second != null) {
                connection = (ImapConnection) selectResult.second;
            }

            int totalCount = ImapCommands.countExists(selectResponses);
            AppLogger.logTagged(LogTag.IMAP_BASIC, "Got mail count from SELECT result: " + totalCount);
            if (totalCount == 0) {
                return new MessageListPage(new ArrayList<>(), 0, false, answeredIds);
            }

            if (localMails.isEmpty()) {
                AppLogger.logTagged(LogTag.IMAP_BASIC, "Local mail list is empty. Try to get newest mails.");
                List<ImapMessage> newestMails = getNewestMails(connection, account, folder, 20, totalCount, answeredIds);
                removeDuplicates(newestMails);
                // Here the more-flag is true only when the folder holds more than the 20 mails
                // fetched; 25 mails gives true, 20 gives false.
                return new MessageListPage(newestMails, newestMails.size(), totalCount > 20, answeredIds);
            }

            AppLogger.logTagged(LogTag.IMAP_BASIC, "Try to get topSequenceId...");
            int topSequenceId = getTopSequenceId(connection, localMails, totalCount);
            AppLogger.logTagged(LogTag.IMAP_BASIC, "topSequenceId is " + topSequenceId);
            if (topSequenceId == 0) {
                AppLogger.logTagged(LogTag.IMAP_BASIC, "topSequenceId not found, maybe uid is changed.");
                return handleUidChangeNotExactly(connection, localMails, account, folder, totalCount, loadMoreCount,
                        answeredIds);
            }

            AppLogger.logTagged(LogTag.IMAP_BASIC, "Try to get bottomSequenceId...");
            // Mirrors the top search from the end of localMails, giving the sequence number that
            // bounds the refreshed range from below.
            int bottomSequenceId = getBottomSequenceId(connection, localMails, totalCount);
            AppLogger.logTagged(LogTag.IMAP_BASIC, "bottomSequenceId is " + bottomSequenceId);
            if (bottomSequenceId == 0) {
                AppLogger.logTagged(LogTag.IMAP_BASIC, "bottomSequenceId not found, maybe uid is changed.");
                return handleUidChangeNotExactly(connection, localMails, account, folder, totalCount, loadMoreCount,
                        answeredIds);
            }
            // With both anchors known, the range bottomSequenceId..topSequenceId is taken to cover
            // the local list on the server.
            return getRefreshResultByValidTopAndBottomSeqId(topSequenceId, bottomSequenceId, totalCount, account, folder,
                    connection, loadMoreCount, localMails, answeredIds);
        } catch (IOException e) {
            AppLogger.logTagged(LogTag.IMAP_BASIC, CodecUtils.stackTraceToString(e));
            throw e;
        } catch (ImapException e) {
            AppLogger.logTagged(LogTag.IMAP_BASIC, CodecUtils.stackTraceToString(e));
            throw e;
        } finally {
            if (connection != null) {
                connection.closeReader();
                connection.close();
            }
        }
    }

    /**
     * Walks back from the given sequence id in batches of at most 200, matching remote mails to local ones
     * by message id, until enough mails past the last match have been fetched.
     */
    private static MessageListPage handleUidChangeNotExactly(ImapConnection connection, List<ImapMessage> localMails,
            Account account, MailFolder folder, int toSequenceId, int loadMoreCount, HashSet<String> answeredIds)
            throws IOException, ImapException {
        AppLogger.logTagged(LogTag.IMAP_BASIC,
                "ImapMailListRefreshHelper.handleUidChangeNotExactly(...) method invoked.");
        int localCount = localMails.size();
        AppLogger.logTagged(LogTag.IMAP_BASIC, "Local mail count is " + localCount);
        // Total fetch budget: local size plus loadMoreCount plus two margins of 50, capped at
        // 3000. For example, 30 local mails and no load-more give 30 + 0 + 50 + 50 = 130.
        int leftFetchCount = Math.min(localCount + 50 + loadMoreCount + 50, 3000);
        // Each batch holds at most 200 ids and ends at toSequenceId; with a budget of 130 and
        // toSequenceId 500 the first batch is 371..500, and toSequenceId 60 gives 1..60.
        int fromSequenceId = Math.max(1, toSequenceId - Math.min(200, leftFetchCount) + 1);
        List<ImapMessageKey> remoteKeys = new ArrayList<>();
        // Message id of the first remote key to match any local mail; it persists across batches
        // and later marks where the new mails end.
        String firstMatchedId = null;
        // Decided once for the starting top id and reused for every batch, so all batches request
        // the same items.
        boolean useEnvelope = connection.dateChecker.isFetchDateAbnormally(toSequenceId, LogTag.IMAP_BASIC);
        while (leftFetchCount > 0) {
            List<ImapResponse> responses = ImapCommands.fetchSequenceRange(LogTag.IMAP_BASIC, connection,
                    fromSequenceId, toSequenceId,
                    useEnvelope ? ImapCommands.prependToArray(ImapCommands.UID_FLAGS_HEADER_ITEMS, "ENVELOPE")
                            : ImapCommands.UID_FLAGS_HEADER_ITEMS);
            // Sorting drops non-FETCH responses, so key positions follow the sorted responses of
            // this batch.
            sortFetchResponses(responses, 0);
            List<ImapMessageKey> keys = parseMailUids(responses, folder, connection, answeredIds, useEnvelope);
            int localMatchedPosition = -1;
            int remoteMatchedPosition = -1;
            int remoteCount = keys.size();
            // Every remote key is compared with every local mail; after the loops both positions
            // belong to the last matching pair visited, that is the last matching remote key and
            // its last matching local index.
            for (int remoteIndex = 0; remoteIndex < remoteCount; remoteIndex++) {
                ImapMessageKey key = keys.get(remoteIndex);
                for (int localIndex = 0; localIndex < localCount; localIndex++) {
                    if (localMails.get(localIndex).getTitle().equals(key.getTitle())) {
                        firstMatchedId = firstMatchedId == null ? key.getTitle() : firstMatchedId;
                        AppLogger.logTagged(LogTag.IMAP_BASIC,
                                "find matched remote message  remoteMatchedPosition: " + remoteIndex
                                + " localMatchedPosition: " + localIndex);
                        localMatchedPosition = localIndex;
                        remoteMatchedPosition = remoteIndex;
                    }
                }
            }

            // A match locates the local list within this batch, so the budget is recomputed from
            // the match instead of reduced by the batch size.
            if (localMatchedPosition >= 0) {
                if (localMatchedPosition == localCount - 1) {
                    // The last local mail matched, so only loadMoreCount more are wanted, minus
                    // keys already fetched past the match. With remoteCount 130, a match at 100
                    // and loadMoreCount 0: 0 - 29 = -29, and the scan stops.
                    leftFetchCount = loadMoreCount - (remoteCount - (remoteMatchedPosition + 1));
                } else {
                    // Otherwise the local mails after the match, plus loadMoreCount and a margin
                    // of 50, are still wanted, minus keys already past the match. With 30 local, a
                    // match at local 10 and remote 100 of 130: 19 + 0 + 50 - 29 = 40.
                    leftFetchCount = localCount - (localMatchedPosition + 1) + loadMoreCount + 50
                            - (remoteCount - (remoteMatchedPosition + 1));
                }
            } else {
                // Without a match, the whole batch is charged against the budget, e.g. 130 - 130 =
                // 0 ends the scan.
                leftFetchCount -= remoteCount;
            }

            AppLogger.logTagged(LogTag.IMAP_BASIC, "left fetch count update: " + leftFetchCount);
            remoteKeys.addAll(keys);
            // Stops at sequence id 1 or when the budget is used up; the keys of the final batch
            // were already added either way.
            if (fromSequenceId == 1 || leftFetchCount <= 0) {
                break;
            }

            // The next batch ends just below the previous one and holds at most 200 ids, or fewer
            // when the remaining budget is smaller.
            toSequenceId = fromSequenceId - 1;
            fromSequenceId = Math.max(1, toSequenceId - Math.min(leftFetchCount, 200) + 1);
        }

        // Keys become mails only where a header is cached or can be fetched; keys without one are
        // dropped.
        List<ImapMessage> mails = appendHeaderInfo(account, folder, remoteKeys, connection, useEnvelope);
        removeDuplicates(mails);
        int newMailCount;
        // With no match at all, every returned mail counts as new.
        if (firstMatchedId == null) {
            newMailCount = mails.size();
        } else {
            Iterator<ImapMessage> iterator = mails.iterator();
            newMailCount = 0;
            // Otherwise mails are counted up to the first matched message id; if that mail is
            // absent from mails, all of them are counted.
            while (iterator.hasNext() && !iterator.next().getTitle().equals(firstMatchedId)) {
                newMailCount++;
            }
        }

        AppLogger.logTagged(LogTag.IMAP_BASIC, "return mail list size: " + mails.size() + " new mail count: "
                + newMailCount + " leftIndex: " + fromSequenceId);
        // More mails remain when the scan stopped above sequence id 1.
        return new MessageListPage(mails, newMailCount, fromSequenceId > 1, answeredIds);
    }

    /**
     * Builds the page in three parts, in this order: mails above the top anchor, the refreshed
     * range between the anchors, then optionally older mails below the bottom anchor.
     */
    private static MessageListPage getRefreshResultByValidTopAndBottomSeqId(int topSequenceId, int bottomSequenceId,
            int totalCount, Account account, MailFolder folder, ImapConnection connection, int loadMoreCount,
            List<ImapMessage> localMails, HashSet<String> answeredIds) throws IOException, ImapException {
        AppLogger.logTagged(LogTag.IMAP_BASIC,
                "ImapMailListRefreshHelper.getRefreshResultByValidTopAndBottomSeqId(...) invoked.");
        List<ImapMessage> result = new ArrayList<>();
        int newMailCount;
        // Nothing lies above a top anchor at or past totalCount, so the first part stays empty and
        // no mail is new.
        if (topSequenceId >= totalCount) {
            AppLogger.logTagged(LogTag.IMAP_BASIC, "toSequenceId >= totalCount, no new mail.");
            newMailCount = 0;
        } else {
            AppLogger.logTagged(LogTag.IMAP_BASIC, "Try to get newer mails before topSequenceId...");
            List<ImapMessage> newerMails = getNewestMailsFromTopSequenceId(connection, account, folder, topSequenceId,
                    answeredIds, totalCount);
            // Counted against localMails before the mails join result.
            newMailCount = countNewMails(localMails, newerMails);
            result.addAll(newerMails);
        }

        // Chosen for totalCount and reused for every fetch below in this method.
        boolean useEnvelope = connection.dateChecker.isFetchDateAbnormally(totalCount, LogTag.IMAP_BASIC);
        List<ImapMessageKey> keys = new ArrayList<>();
        // The range size picks the strategy. More than 50 ids (e.g. 40..120, 81 ids) tries a
        // uid-and-flags fetch that reuses local message ids; 50 or fewer refetch headers for the
        // whole range.
        if (topSequenceId - bottomSequenceId + 1 > 50) {
            AppLogger.logTagged(LogTag.IMAP_BASIC, "Need to fetch " + (topSequenceId - bottomSequenceId + 1)
                    + " mails. Use optimized strategy, verify uid and update state by uid.");
            // Sampling must show that local uids still point at the same messages before a uid
            // alone can stand for a local message id.
            if (verifyUid(connection, localMails, topSequenceId, bottomSequenceId, useEnvelope)) {
                AppLogger.logTagged(LogTag.IMAP_BASIC, "uid verified ok, try to update state by uid...");
                List<ImapResponse> responses = ImapCommands.fetchSequencePaged(LogTag.IMAP_BASIC, connection,
                        bottomSequenceId, topSequenceId, 3000, ImapCommands.UID_FLAGS_ITEMS);
                sortFetchResponses(responses, 0);
                List<Long> unmatchedUids = new ArrayList<>();
                for (ImapResponse response : responses) {
                    if (response.isStringAt(1, "FETCH")) {
                        ImapResponseItem data = response.getList(2);
                        long uid = data.getKeyedValue("UID").asLong();
                        boolean matched = false;
                        for (ImapMessage localMail : localMails) {
                            // Each uid is matched to a local mail by its stored uid; the first
                            // match reuses the local message id with the server's current flags.
                            if (uid != localMail.getFolderId()) {
                                continue;
                            }
                            ImapResponseItem flags = data.getKeyedList("FLAGS");
                            boolean flagged = flags.containsValue("\\FLAGGED");
                            boolean unread = !flags.containsValue("\\SEEN");
                            keys.add(new ImapMessageKey(uid, localMail.getTitle(), unread, flagged));
                            matched = true;
                            if (flags.containsValue("\\ANSWERED")) {
                                // The answered set is keyed by the local title, the same message
                                // id the key carries.
                                answeredIds.add(localMail.getTitle());
                            }
                            break;
                        }

                        if (!matched) {
                            // An unknown uid gets a placeholder title, so its key keeps its
                            // position in sequence order until its message id is fetched.
                            keys.add(new ImapMessageKey(uid, INVALID_MESSAGE_ID, false, false));
                            unmatchedUids.add(Long.valueOf(uid));
                        }
                    }
                }

                if (!unmatchedUids.isEmpty()) {
                    AppLogger.logTagged(LogTag.IMAP_BASIC,
                            "Some remote mails not matched to localMails. Try to fetch uid to local msgId list for these mails...");
                    // Headers are fetched only for unmatched uids, in one batch, and parsed into
                    // keys that carry server message ids.
                    List<ImapMessageKey> fetchedKeys = parseMailUids(ImapCommands.fetchByUids(LogTag.IMAP_BASIC,
                            connection, unmatchedUids,
                            useEnvelope ? ImapCommands.prependToArray(ImapCommands.UID_FLAGS_HEADER_ITEMS, "ENVELOPE")
                                    : ImapCommands.UID_FLAGS_HEADER_ITEMS), folder, connection, answeredIds,
                            useEnvelope);
                    // Placeholders are replaced in place by the fetched key with the same uid; one
                    // with no fetched counterpart, such as a response that yielded no message id,
                    // is removed.
                    ListIterator<ImapMessageKey> iterator = keys.listIterator();
                    while (iterator.hasNext()) {
                        ImapMessageKey key = iterator.next();
                        if (key.getTitle().equals(INVALID_MESSAGE_ID)) {
                            boolean replaced = false;
                            for (ImapMessageKey fetchedKey : fetchedKeys) {
                                if (key.getImapUid() != fetchedKey.getImapUid()) {
                                    continue;
                                }
                                iterator.set(fetchedKey);
                                replaced = true;
                                break;
                            }

                            if (!replaced) {
                                iterator.remove();
                            }
                        }
                    }
                }
            } else {
                AppLogger.logTagged(LogTag.IMAP_BASIC,
                        "uid verified fail, try to fetch uid to msg id list to update local mails...");
                // When sampling fails, local uids are not relied on, so the whole range is fetched
                // with headers and keyed by the server's message ids.
                keys.addAll(getLocalMails(connection, account, folder, totalCount, topSequenceId, bottomSequenceId,
                        answeredIds));
            }
        } else {
            AppLogger.logTagged(LogTag.IMAP_BASIC,
                    "count of local mails is less than 50, just fetch uid to msgid list to update.");
            keys.addAll(getLocalMails(connection, account, folder, totalCount, topSequenceId, bottomSequenceId,
                    answeredIds));
        }

        // Keys become mails through the header cache; only headers missing from it are fetched.
        result.addAll(appendHeaderInfo(account, folder, keys, connection, useEnvelope));
        boolean hasMoreMail;
        // Load-more loop: fetches below bottomSequenceId until loadMoreCount mails not already in
        // result have arrived or sequence id 1 is reached.
        if (loadMoreCount > 0) {
            AppLogger.logTagged(LogTag.IMAP_BASIC, "Try to get more mails...");
            List<ImapMessage> moreMails = new ArrayList<>();
            int lastFetchCount = loadMoreCount;
            int fetchCount = loadMoreCount;
            while (true) {
                moreMails.addAll(getMoreMails(connection, account, folder, totalCount, fetchCount, bottomSequenceId,
                        answeredIds));
                // moreMails accumulates across rounds, so the count covers everything fetched so
                // far; entries already in result do not count.
                int moreNewCount = countNewMails(result, moreMails);
                if (bottomSequenceId == 1 || loadMoreCount <= moreNewCount) {
                    break;
                }

                // For example, loadMoreCount 20 and bottom 100: the first round fetches 80..99; if
                // 15 are new, the next round asks for 5 below 80, i.e. 75..79.
                fetchCount = loadMoreCount - moreNewCount;
                // The bottom moves down by the count just fetched and is clamped to 1.
                bottomSequenceId -= lastFetchCount;
                if (bottomSequenceId < 1) {
                    bottomSequenceId = 1;
                }
                lastFetchCount = fetchCount;
            }

            // More remain when the lowest id fetched is above 1; in the example 80 - 5 = 75 > 1.
            hasMoreMail = bottomSequenceId - lastFetchCount > 1;
            result.addAll(moreMails);
        } else {
            // Without load-more, older mails remain whenever the bottom anchor is above 1.
            hasMoreMail = bottomSequenceId > 1;
        }

        // Dedup keeps first occurrences, so the newer part wins over duplicates in the refreshed
        // range and in the loaded mails.
        removeDuplicates(result);
        AppLogger.logTagged(LogTag.IMAP_BASIC, "Refresh completed. hasMoreMail " + hasMoreMail);
        return new MessageListPage(result, newMailCount, hasMoreMail, answeredIds);
    }

    /**
     * Samples 10 random sequence ids in the range and succeeds when at least 80% of them still carry
     * the uid known locally for the same message id.
     */
    private static boolean verifyUid(ImapConnection connection, List<ImapMessage> localMails, int topSequenceId,
            int bottomSequenceId, boolean useEnvelope) throws IOException, ImapException {
        AppLogger.logTagged(LogTag.IMAP_BASIC, "ImapMailListRefreshHelper.verifyUid(...) invoked.");
        List<ImapResponse> responses;
        try {
            responses = new ArrayList<>();
            // Each sample is a separate single-id fetch; an AlertException from any of them fails
            // the whole verification.
            for (Long sequenceId : randomSequenceIds(topSequenceId, bottomSequenceId, 10)) {
                responses.addAll(ImapCommands.fetchSequenceRange(LogTag.IMAP_BASIC, connection,
                        sequenceId.intValue(), sequenceId.intValue(),
                        useEnvelope ? ImapCommands.prependToArray(ImapCommands.UID_HEADER_ITEMS, "ENVELOPE")
                                : ImapCommands.UID_HEADER_ITEMS));
            }
        } catch (AlertException e) {
            AppLogger.logTagged(LogTag.IMAP_BASIC, "Verify fail.");
            return false;
        }

        boolean verified;
        // responses is never null at this point; an empty list fails.
        if (responses != null && !responses.isEmpty()) {
            int matchedCount = 0;
            for (ImapResponse response : responses) {
                if (response.isStringAt(1, "FETCH")) {
                    ImapResponseItem data = response.getList(2);
                    long uid = data.getKeyedValue("UID").asLong();
                    String messageId = MessageHeaderUtils.getMessageId(
                            MessageHeaderUtils.parseMimeMessage(data.getKeyedValue("BODY", true).getContent()),
                            ImapCommands.getEnvelopeDate(response), connection.getHost());
                    if (!TextUtils.isEmpty(messageId)) {
                        for (ImapMessage localMail : localMails) {
                            // A local mail with the sampled message id and the same uid counts
                            // once; break keeps one response from counting twice.
                            if (localMail.getTitle().equals(messageId)) {
                                if (localMail.getFolderId() == uid) {
                                    matchedCount++;
                                    break;
                                }
                                // The same message id under a different known uid (not -1) fails
                                // at once if isMessageMatching rejects the stored uid; if it
                                // accepts, the sample simply does not count.
                                if (localMail.getFolderId() != -1L && localMail.getFolderId() != uid
                                        && !ImapCommands.isMessageMatching(connection, localMail.getFolderId(),
                                                localMail.getTitle(), useEnvelope)) {
                                    AppLogger.logTagged(LogTag.IMAP_BASIC, "Verify fail.");
                                    return false;
                                }
                            }
                        }
                    }
                }
            }

            // The ratio is taken over the 10 samples, not over the responses received: 8 matches
            // give 0.8 and pass, 7 give 0.7 and fail.
            if (matchedCount / 10.0F >= 0.8F) {
                AppLogger.logTagged(LogTag.IMAP_BASIC, "Verify success.");
                verified = true;
            } else {
                AppLogger.logTagged(LogTag.IMAP_BASIC, "Verify fail.");
                verified = false;
            }
        } else {
            AppLogger.logTagged(LogTag.IMAP_BASIC, "Verify fail.");
            verified = false;
        }
        return verified;
    }

    /**
     * Returns count distinct sequence ids from min..max inclusive, in draw order; the loop ends
     * only once count distinct values exist, so the range must hold at least count ids, which the
     * caller's check for more than 50 ids ensures for 10 samples.
     */
    private static List<Long> randomSequenceIds(int max, int min, int count) {
        List<Long> result = new ArrayList<>();
        Random random = new Random();
        HashSet<Integer> picked = new HashSet<>();
        while (picked.size() < count) {
            // The bound max - min + 1 gives 0..max-min, shifted by min; for 40..120 the bound is
            // 81 and the results fall in 40..120.
            int sequenceId = random.nextInt(max - min + 1) + min;
            if (!picked.contains(sequenceId)) {
                picked.add(sequenceId);
                result.add(Long.valueOf(sequenceId));
            }
        }
        return result;
    }

    /**
     * Turns keys into mails through the per-account header cache, first fetching by uid any
     * headers missing from it; null or empty keys give an empty list without a fetch.
     */
    private static List<ImapMessage> appendHeaderInfo(Account account, MailFolder folder, List<ImapMessageKey> keys,
            ImapConnection connection, boolean useEnvelope) throws IOException, ImapException {
        AppLogger.logTagged(LogTag.IMAP_BASIC, "ImapMailListRefreshHelper.appendHeaderInfo(...) invoked.");
        List<ImapMessage> result;
        if (keys != null && !keys.isEmpty()) {
            MsgIdHeaderCache cache = MsgIdHeaderCache.getInstance(account.getAccountId());
            List<Long> missingUids = new ArrayList<>();
            for (ImapMessageKey key : keys) {
                // The cache is looked up by message id; each miss adds its uid to one batched
                // fetch.
                if (cache.getHeader(key.getTitle()) == null) {
                    missingUids.add(Long.valueOf(key.getImapUid()));
                }
            }

            // Every header already cached: no server round trip is needed.
            if (missingUids.isEmpty()) {
                result = buildMailsFromCache(keys, account, folder);
            } else {
                List<ImapResponse> responses = ImapCommands.fetchByUids(LogTag.IMAP_BASIC, connection, missingUids,
                        useEnvelope ? ImapCommands.prependToArray(ImapCommands.LIST_FETCH_ITEMS, "ENVELOPE")
                                : ImapCommands.LIST_FETCH_ITEMS);
                List<MessageHeader> headers = new ArrayList<>();
                for (ImapResponse response : responses) {
                    if (response.isStringAt(1, "FETCH")) {
                        ImapResponseItem data = response.getList(2);
                        Header headerMap = MessageHeaderUtils.parseMimeMessage(
                                data.getKeyedValue("BODY[HEADER", true).getContent());
                        List<MailAddress> from = MessageHeaderUtils.parseAddressHeader(headerMap.getField("From"));
                        // Only the first sender is kept.
                        int size = from.size();
                        if (size > 1) {
                            // Removing from the end keeps the lower indexes valid during the loop.
                            for (int i = size - 1; i >= 1; i--) {
                                from.remove(i);
                            }
                        }

                        List<MailAddress> to = MessageHeaderUtils.parseRecipientHeader(headerMap.getField("To"));
                        List<MailAddress> cc = MessageHeaderUtils.parseRecipientHeader(headerMap.getField("Cc"));
                        String subject = MessageHeaderUtils.getHeaderText(headerMap.getField("Subject"));
                        Field dateField = headerMap.getField("Date");
                        long date;
                        // The date comes from the Date header, or from the envelope date when
                        // there is no header; a result of 0 then falls back to INTERNALDATE.
                        if (dateField == null) {
                            date = MessageHeaderUtils.parseDate(ImapCommands.getEnvelopeDate(response), true);
                        } else {
                            date = MessageHeaderUtils.parseDateHeader(dateField);
                        }

                        if (date == 0L) {
                            date = MessageHeaderUtils.parseDate(ImapCommands.getInternalDate(response), true);
                        }

                        // Still 0 after both fallbacks: the case is reported and the header keeps
                        // date 0.
                        if (date == 0L) {
                            ImapCommands.reportInvalidDisplayTime(dateField, response, connection.getHost());
                        }

                        String messageId = MessageHeaderUtils.getMessageId(headerMap,
                                ImapCommands.getEnvelopeDate(response), connection.getHost());
                        // Responses that yield no message id build no header; their keys then miss
                        // in the cache and are dropped by buildMailsFromCache.
                        if (!TextUtils.isEmpty(messageId)) {
                            boolean blank = MessageHeaderUtils.isBlankMessage(data.getKeyedList("BODYSTRUCTURE"));
                            String headerMessageId = MessageHeaderUtils.getHeaderText(headerMap.getField("Message-ID"));
                            List<String> inReplyTo = MessageHeaderUtils.getMessageIds(headerMap.getField("In-Reply-To"));
                            List<String> references = MessageHeaderUtils.getMessageIds(headerMap.getField("References"));
                            MessageHeaderUtils.removeIgnoredAddresses(references);
                            headers.add(new MessageHeader(account.getAccountId(), messageId, from, to, cc,
                                    new ArrayList<>(), subject, date, headerMessageId, inReplyTo, references, blank));
                        }
                    }
                }

                // Caching before building lets buildMailsFromCache see the headers just fetched.
                cache.cacheHeaders(headers);
                result = buildMailsFromCache(keys, account, folder);
            }
        } else {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Keeps key order and skips keys with no cached header, so the result can be shorter than
     * keys.
     */
    private static List<ImapMessage> buildMailsFromCache(List<ImapMessageKey> keys, Account account, MailFolder folder) {
        List<ImapMessage> result = new ArrayList<>();
        MsgIdHeaderCache cache = MsgIdHeaderCache.getInstance(account.getAccountId());
        for (ImapMessageKey key : keys) {
            MessageHeader header = cache.getHeader(key.getTitle());
            if (header != null) {
                result.add(new ImapMessage(account.getAccountId(), folder.getRowId(), key, header, folder.getRowId()));
            }
        }
        return result;
    }

    /**
     * Fetches full status items for the last count sequence ids, from max(1, totalCount - count +
     * 1) to totalCount, and caches their headers via parseMails.
     */
    private static List<ImapMessage> getNewestMails(ImapConnection connection, Account account, MailFolder folder,
            int count, int totalCount, HashSet<String> answeredIds) throws IOException, ImapException {
        AppLogger.logTagged(LogTag.IMAP_BASIC, "ImapMailListRefreshHelper.getNewestMails(...) invoked.");
        new ArrayList<>();
        int firstSequenceId = totalCount - count + 1;
        int fromSequenceId = firstSequenceId >= 1 ? firstSequenceId : 1;
        boolean useEnvelope = connection.dateChecker.isFetchDateAbnormally(totalCount, LogTag.IMAP_BASIC);
        List<ImapResponse> responses = ImapCommands.fetchSequenceRange(LogTag.IMAP_BASIC, connection, fromSequenceId,
                totalCount,
                useEnvelope ? ImapCommands.prependToArray(ImapCommands.STATUS_FETCH_ITEMS, "ENVELOPE")
                        : ImapCommands.STATUS_FETCH_ITEMS);
        sortFetchResponses(responses, 0);
        return parseMails(responses, account, folder, connection, answeredIds, useEnvelope);
    }

    /**
     * Fetches full mails for every sequence id above topSequenceId up to totalCount; the caller
     * ensures topSequenceId is below totalCount.
     */
    private static List<ImapMessage> getNewestMailsFromTopSequenceId(ImapConnection connection, Account account,
            MailFolder folder, int topSequenceId, HashSet<String> answeredIds, int totalCount)
            throws IOException, ImapException {
        AppLogger.logTagged(LogTag.IMAP_BASIC,
                "ImapMailListRefreshHelper.getNewestMails(...) invoked. Fetch from topSequenceId");
        boolean useEnvelope = connection.dateChecker.isFetchDateAbnormally(totalCount, LogTag.IMAP_BASIC);
        new ArrayList<>();
        List<ImapResponse> responses = ImapCommands.fetchSequenceRange(LogTag.IMAP_BASIC, connection,
                topSequenceId + 1, totalCount,
                useEnvelope ? ImapCommands.prependToArray(ImapCommands.STATUS_FETCH_ITEMS, "ENVELOPE")
                        : ImapCommands.STATUS_FETCH_ITEMS);
        sortFetchResponses(responses, 0);
        return parseMails(responses, account, folder, connection, answeredIds, useEnvelope);
    }

    /**
     * Fetches uid, flags and header for bottomSequenceId..topSequenceId and returns keys with
     * server message ids, without building mails.
     */
    private static List<ImapMessageKey> getLocalMails(ImapConnection connection, Account account, MailFolder folder,
            int totalCount, int topSequenceId, int bottomSequenceId, HashSet<String> answeredIds)
            throws IOException, ImapException {
        AppLogger.logTagged(LogTag.IMAP_BASIC, "ImapMailListRefreshHelper.getLocalMails(...) invoked. ");
        new ArrayList<>();
        boolean useEnvelope = connection.dateChecker.isFetchDateAbnormally(totalCount, LogTag.IMAP_BASIC);
        List<ImapResponse> responses = ImapCommands.fetchSequenceRange(LogTag.IMAP_BASIC, connection,
                bottomSequenceId, topSequenceId,
                useEnvelope ? ImapCommands.prependToArray(ImapCommands.UID_FLAGS_HEADER_ITEMS, "ENVELOPE")
                        : ImapCommands.UID_FLAGS_HEADER_ITEMS);
        sortFetchResponses(responses, 0);
        return parseMailUids(responses, folder, connection, answeredIds, useEnvelope);
    }

    /**
     * Fetches up to count mails just below bottomSequenceId: bottom 100 and count 20 give 80..99,
     * bottom 25 gives 1..24, and bottom 1 returns an empty list without a fetch.
     */
    private static List<ImapMessage> getMoreMails(ImapConnection connection, Account account, MailFolder folder,
            int totalCount, int count, int bottomSequenceId, HashSet<String> answeredIds)
            throws IOException, ImapException {
        int minSequenceId = 1;
        AppLogger.logTagged(LogTag.IMAP_BASIC, "ImapMailListRefreshHelper.getMoreMails(...) invoked.");
        List<ImapMessage> result;
        if (bottomSequenceId == 1) {
            result = new ArrayList<>();
        } else {
            new ArrayList<>();
            int toSequenceId = bottomSequenceId - 1;
            int firstSequenceId = bottomSequenceId - count;
            int fromSequenceId = firstSequenceId >= 1 ? firstSequenceId : minSequenceId;
            boolean useEnvelope = connection.dateChecker.isFetchDateAbnormally(totalCount, LogTag.IMAP_BASIC);
            List<ImapResponse> responses = ImapCommands.fetchSequenceRange(LogTag.IMAP_BASIC, connection,
                    fromSequenceId, toSequenceId,
                    useEnvelope ? ImapCommands.prependToArray(ImapCommands.STATUS_FETCH_ITEMS, "ENVELOPE")
                            : ImapCommands.STATUS_FETCH_ITEMS);
            sortFetchResponses(responses, 0);
            result = parseMails(responses, account, folder, connection, answeredIds, useEnvelope);
        }
        return result;
    }

    /**
     * Searches the local mails from the oldest one upwards in doubling batches for a mail whose uid still
     * matches on the server and returns its sequence id, or 0 when none is found.
     */
    private static int getBottomSequenceId(ImapConnection connection, List<ImapMessage> localMails, int totalCount)
            throws IOException, ImapException {
        AppLogger.logTagged(LogTag.IMAP_BASIC, "ImapMailListRefreshHelper.getBottomSequenceId(...) invoked. ");
        int endIndex = localMails.size() - 1;
        // The first batch is just the last local mail; an empty list gives endIndex -1, so the
        // only batch collects nothing and the search returns 0.
        int startIndex = endIndex < 0 ? 0 : endIndex;
        boolean useEnvelope = connection.dateChecker.isFetchDateAbnormally(totalCount, LogTag.IMAP_BASIC);
        int step = 1;
        while (startIndex >= 0) {
            List<Long> uids = new ArrayList<>();
            for (int i = endIndex; i >= startIndex; i--) {
                long uid = localMails.get(i).getFolderId();
                // uid -1 marks a local mail with no known uid; it is left out of the fetch but
                // still compared by message id below.
                if (uid != -1L) {
                    uids.add(Long.valueOf(uid));
                }
            }

            if (!uids.isEmpty()) {
                List<ImapResponse> responses;
                try {
                    responses = ImapCommands.fetchByUids(LogTag.IMAP_BASIC, connection, uids,
                            useEnvelope ? ImapCommands.prependToArray(ImapCommands.UID_HEADER_ITEMS, "ENVELOPE")
                                    : ImapCommands.UID_HEADER_ITEMS);
                } catch (AlertException e) {
                    return 0;
                }

                // Sorted with order 1, while every other caller passes 0.
                sortFetchResponses(responses, 1);
                for (ImapResponse response : responses) {
                    if (response.isStringAt(1, "FETCH")) {
                        ImapResponseItem data = response.getList(2);
                        long uid = data.getKeyedValue("UID").asLong();
                        String messageId = MessageHeaderUtils.getMessageId(
                                MessageHeaderUtils.parseMimeMessage(data.getKeyedValue("BODY", true).getContent()),
                                ImapCommands.getEnvelopeDate(response), connection.getHost());
                        if (!TextUtils.isEmpty(messageId)) {
                            for (int i = endIndex; i >= startIndex; i--) {
                                if (localMails.get(i).getTitle().equals(messageId)) {
                                    if (localMails.get(i).getFolderId() == uid) {
                                        // The response's first token is the sequence number
                                        // returned to the caller.
                                        return response.getStringAt(0).toInt();
                                    }
                                    // Same message id under a different uid: if isMessageMatching
                                    // rejects the stored uid, the search gives up with 0 rather
                                    // than trying older mails.
                                    if (!ImapCommands.isMessageMatching(connection, localMails.get(i).getFolderId(),
                                            localMails.get(i).getTitle(), useEnvelope)) {
                                        return 0;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Batches double toward index 0: for 10 mails they are 9, 7..8, 3..6, then 0..2 after
            // clamping.
            endIndex = startIndex - 1;
            step *= 2;
            startIndex -= step;
            // startIndex is clamped only while indexes remain; once endIndex drops below 0 the
            // loop exits.
            if (startIndex < 0 && endIndex >= 0) {
                startIndex = 0;
            }
        }
        return 0;
    }

    /**
     * Searches the local mails from the newest one downwards in doubling batches for a mail whose uid still
     * matches on the server and returns its sequence id, or 0 when none is found.
     */
    private static int getTopSequenceId(ImapConnection connection, List<ImapMessage> localMails, int totalCount)
            throws IOException, ImapException {
        AppLogger.logTagged(LogTag.IMAP_BASIC, "ImapMailListRefreshHelper.getTopSequenceId(...) invoked. ");
        boolean useEnvelope = connection.dateChecker.isFetchDateAbnormally(totalCount, LogTag.IMAP_BASIC);
        int size = localMails.size();
        int startIndex = 0;
        int step = 1;
        // The first batch is index 0 alone; an empty list gives endIndex -1 and the loop never
        // runs.
        int endIndex = Math.min(0, size - 1);
        while (startIndex < size) {
            List<Long> uids = new ArrayList<>();
            for (int i = startIndex; i <= endIndex; i++) {
                long uid = localMails.get(i).getFolderId();
                if (uid != -1L) {
                    uids.add(Long.valueOf(uid));
                }
            }

            if (!uids.isEmpty()) {
                List<ImapResponse> responses;
                try {
                    responses = ImapCommands.fetchByUids(LogTag.IMAP_BASIC, connection, uids,
                            useEnvelope ? ImapCommands.prependToArray(ImapCommands.UID_HEADER_ITEMS, "ENVELOPE")
                                    : ImapCommands.UID_HEADER_ITEMS);
                } catch (AlertException e) {
                    return 0;
                }

                sortFetchResponses(responses, 0);
                for (ImapResponse response : responses) {
                    if (response.isStringAt(1, "FETCH")) {
                        ImapResponseItem data = response.getList(2);
                        long uid = data.getKeyedValue("UID").asLong();
                        String messageId = MessageHeaderUtils.getMessageId(
                                MessageHeaderUtils.parseMimeMessage(data.getKeyedValue("BODY", true).getContent()),
                                ImapCommands.getEnvelopeDate(response), connection.getHost());
                        if (!TextUtils.isEmpty(messageId)) {
                            for (int i = startIndex; i <= endIndex; i++) {
                                if (localMails.get(i).getTitle().equals(messageId)) {
                                    if (localMails.get(i).getFolderId() == uid) {
                                        // The response's first token is the sequence number of the
                                        // matched mail.
                                        return response.getStringAt(0).toInt();
                                    }
                                    // Same message id under a different uid: if isMessageMatching
                                    // rejects the stored uid, the search gives up with 0.
                                    if (!ImapCommands.isMessageMatching(connection, localMails.get(i).getFolderId(),
                                            localMails.get(i).getTitle(), useEnvelope)) {
                                        return 0;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Batches double away from index 0, giving 0, 1..2, 3..6, 7..14, and so on, with the
            // end clamped to the last index.
            startIndex = endIndex + 1;
            step *= 2;
            endIndex = step + endIndex;
            if (endIndex > size - 1) {
                endIndex = size - 1;
            }
        }
        return 0;
    }

    /**
     * Builds keys of uid, server message id, unread and flagged from FETCH responses, skipping
     * those without a message id and recording \ANSWERED ids; nothing is cached here.
     */
    private static List<ImapMessageKey> parseMailUids(List<ImapResponse> responses, MailFolder folder,
            ImapConnection connection, HashSet<String> answeredIds, boolean useEnvelope) {
        List<ImapMessageKey> result = new ArrayList<>();
        for (ImapResponse response : responses) {
            if (response.isStringAt(1, "FETCH")) {
                ImapResponseItem data = response.getList(2);
                long uid = data.getKeyedValue("UID").asLong();
                ImapResponseItem flags = data.getKeyedList("FLAGS");
                boolean flagged = flags.containsValue("\\FLAGGED");
                boolean unread = !flags.containsValue("\\SEEN");
                String messageId = MessageHeaderUtils.getMessageId(
                        MessageHeaderUtils.parseMimeMessage(data.getKeyedValue("BODY", true).getContent()),
                        ImapCommands.getEnvelopeDate(response), connection.getHost());
                if (!TextUtils.isEmpty(messageId)) {
                    if (flags.containsValue("\\ANSWERED")) {
                        answeredIds.add(messageId);
                    }
                    result.add(new ImapMessageKey(uid, messageId, unread, flagged));
                }
            }
        }
        return result;
    }

    /**
     * Builds full mails directly from FETCH responses and caches every header it builds in one
     * call at the end.
     */
    private static List<ImapMessage> parseMails(List<ImapResponse> responses, Account account, MailFolder folder,
            ImapConnection connection, HashSet<String> answeredIds, boolean useEnvelope) {
        List<ImapMessage> mails = new ArrayList<>();
        List<MessageHeader> headers = new ArrayList<>();
        for (ImapResponse response : responses) {
            if (response.isStringAt(1, "FETCH")) {
                ImapResponseItem data = response.getList(2);
                long uid = data.getKeyedValue("UID").asLong();
                ImapResponseItem flags = data.getKeyedList("FLAGS");
                boolean flagged = flags.containsValue("\\FLAGGED");
                boolean unread = !flags.containsValue("\\SEEN");
                Header headerMap = MessageHeaderUtils.parseMimeMessage(
                        data.getKeyedValue("BODY[HEADER", true).getContent());
                // Responses whose parsed header prints as empty are skipped entirely, flags
                // included.
                if (!TextUtils.isEmpty(headerMap.toString())) {
                    List<MailAddress> from = MessageHeaderUtils.parseAddressHeader(headerMap.getField("From"));
                    // Only the first sender is kept.
                    int size = from.size();
                    if (size > 1) {
                        for (int i = size - 1; i >= 1; i--) {
                            from.remove(i);
                        }
                    }

                    List<MailAddress> to = MessageHeaderUtils.parseRecipientHeader(headerMap.getField("To"));
                    List<MailAddress> cc = MessageHeaderUtils.parseRecipientHeader(headerMap.getField("Cc"));
                    String subject = MessageHeaderUtils.getHeaderText(headerMap.getField("Subject"));
                    Field dateField = headerMap.getField("Date");
                    long date;
                    if (dateField == null) {
                        date = MessageHeaderUtils.parseDate(ImapCommands.getEnvelopeDate(response), true);
                    } else {
                        date = MessageHeaderUtils.parseDateHeader(dateField);
                    }

                    if (date == 0L) {
                        date = MessageHeaderUtils.parseDate(ImapCommands.getInternalDate(response), true);
                    }

                    if (date == 0L) {
                        ImapCommands.reportInvalidDisplayTime(dateField, response, connection.getHost());
                    }

                    String messageId = MessageHeaderUtils.getMessageId(headerMap,
                            ImapCommands.getEnvelopeDate(response), connection.getHost());
                    if (!TextUtils.isEmpty(messageId)) {
                        if (flags.containsValue("\\ANSWERED")) {
                            answeredIds.add(messageId);
                        }

                        boolean blank = MessageHeaderUtils.isBlankMessage(data.getKeyedList("BODYSTRUCTURE"));
                        String headerMessageId = MessageHeaderUtils.getHeaderText(headerMap.getField("Message-ID"));
                        List<String> inReplyTo = MessageHeaderUtils.getMessageIds(headerMap.getField("In-Reply-To"));
                        List<String> references = MessageHeaderUtils.getMessageIds(headerMap.getField("References"));
                        MessageHeaderUtils.removeIgnoredAddresses(references);
                        MessageHeader header = new MessageHeader(account.getAccountId(), messageId, from, to, cc,
                                new ArrayList<>(), subject, date, headerMessageId, inReplyTo, references, blank);
                        mails.add(new ImapMessage(account.getAccountId(), folder.getRowId(), messageId, unread, flagged,
                                header, folder.getRowId(), uid));
                        headers.add(header);
                    }
                }
            }
        }

        MsgIdHeaderCache.getInstance(account.getAccountId()).cacheHeaders(headers);
        return mails;
    }

    /**
     * Removes later entries whose title was already seen and keeps first occurrences in order: [A,
     * B, A, C] becomes [A, B, C].
     */
    private static <T extends Titled> void removeDuplicates(List<T> list) {
        HashSet<String> seen = new HashSet<>();
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            Titled item = iterator.next();
            if (seen.contains(item.getTitle())) {
                iterator.remove();
                continue;
            }
            seen.add(item.getTitle());
        }
    }

    /** Counts the entries of {@code candidates} whose title is not in {@code known}. */
    private static <T extends Titled, F extends Titled> int countNewMails(List<T> known, List<F> candidates) {
        HashSet<String> knownTitles = new HashSet<>();
        for (T item : known) {
            knownTitles.add(item.getTitle());
        }

        // Starts from all candidates and subtracts the known ones; repeated unknown candidates
        // each count, so known {A, B} and candidates [C, A, C] give 2.
        int count = candidates.size();
        for (F item : candidates) {
            count = knownTitles.contains(item.getTitle()) ? count - 1 : count;
        }
        return count;
    }

    /** Drops every response that is not a FETCH response, then sorts the rest. */
    private static void sortFetchResponses(List<ImapResponse> responses, int order) {
        // Removing through the iterator lets the list shrink in place while it is walked.
        Iterator<ImapResponse> iterator = responses.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().isStringAt(1, "FETCH")) {
                iterator.remove();
            }
        }
        // SortComparator receives the order argument; callers pass 0, except the bottom-anchor
        // search, which passes 1.
        Collections.sort(responses, new SortComparator(order));
    }
}
