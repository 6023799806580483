/*
 * Static helpers that build IMAP command strings and run them on an ImapConnection: connecting
 * from Account settings, LIST/XLIST, SELECT (creating the folder and reconnecting when needed),
 * FETCH by UID or sequence number, STORE, COPY, CREATE, CLOSE and EXPUNGE. Long UID lists and
 * sequence ranges are split into pages of 300 by pageUids and pageSequenceRanges, with one command
 * sent per page and the responses concatenated. The message-id lookups fetch header blocks range
 * by range, derive each message's id through MessageHeaderUtils and pair it with its UID, stopping
 * early once the pair count reaches the number of requested ids.
 */
package app.imap;

import mail.protocol.response.FetchCallback;
import mail.protocol.response.FolderNameEncoder;
import mail.protocol.response.ImapResponse;
import mail.protocol.response.ImapResponseItem;

import app.config.MailConfig;
import app.mail.model.Account;
import app.mail.model.FolderType;
import app.mime.MessageHeaderUtils;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import org.apache.james.mime4j.field.Field;
import org.apache.james.mime4j.message.Header;

import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.util.AppLogger;
import com.syvafen.mail.util.LogTag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import mail.protocol.AlertException;
import mail.protocol.ConnectionFactory;
import mail.protocol.ImapConnection;
import mail.protocol.ProtocolType;

public final class ImapCommands {
	/**
	 * Summary items: flags, UID, internal date, body structure and selected headers; BODY.PEEK
	 * reads the headers without setting the \Seen flag.
	 */
	public static final String STATUS_FETCH_ITEMS[] = {
        "FLAGS", "UID", "INTERNALDATE", "BODYSTRUCTURE", "BODY.PEEK[HEADER.FIELDS (Date From To Cc Subject Message-ID In-Reply-To References Lm-Send-Identifier)]"
    };
	
    /**
     * Same items as STATUS_FETCH_ITEMS, kept under a separate name.
     */
    public static final String LIST_FETCH_ITEMS[] = {
        "FLAGS", "UID", "INTERNALDATE", "BODYSTRUCTURE", "BODY.PEEK[HEADER.FIELDS (Date From To Cc Subject Message-ID In-Reply-To References Lm-Send-Identifier)]"
    };
    /**
     * Items the message-id lookups below parse; ENVELOPE is prepended to them when the
     * connection's dateChecker asks for it.
     */
    public static final String UID_HEADER_ITEMS[] = {
        "UID", "BODY.PEEK[HEADER.FIELDS (Message-ID From Date Subject References Lm-Send-Identifier)]"
    };
    /**
     * UID_HEADER_ITEMS with FLAGS added.
     */
    public static final String UID_FLAGS_HEADER_ITEMS[] = {
        "UID", "FLAGS", "BODY.PEEK[HEADER.FIELDS (Message-ID From Date Subject References Lm-Send-Identifier)]"
    };
    /**
     * Items for the internal date and the address and Date headers.
     */
    public static final String DATE_HEADER_ITEMS[] = {
        "INTERNALDATE", "BODY.PEEK[HEADER.FIELDS (From To Cc Date)]"
    };
    public static final String UID_FLAGS_ITEMS[] = {
        "FLAGS", "UID"
    };
	
	public ImapCommands() {
    }
	
	/**
	 * Page sizes: at most 300 UIDs per UID FETCH and 300 sequence numbers per FETCH, so 650 UIDs
	 * become three commands of 300, 300 and 50.
	 */
	private static int uidPageSize = 300;
	private static int uidPageSizeAlt = 300;
	
	/**
	 * Opens a connection from the account's receive settings; a non-null OAuth type selects token
	 * login with the account id, access token and refresh token, otherwise the login name and
	 * password are used.
	 */
	public static ImapConnection connect(Account account,LogTag logTag)  throws IOException, ImapException{
		String serverAddr = account.getReceiveServerAddr();
        int serverPort = account.getReceiveServerPort();
        String loginName = account.getReceiveServerLoginName();
        boolean useSSL = account.isReceiveSecure();
        if(account.getReceiveOAuthType() != null)
            return (ImapConnection) ConnectionFactory.instance.create(ProtocolType.IMAP, serverAddr, serverPort, account.getReceiveOAuthType(), account.getAccountId(), loginName, account.getReceiveOAuthAccessToken(), account.getReceiveOAuthRefreshToken(), useSSL, logTag);
        else
            return (ImapConnection) ConnectionFactory.instance.create(ProtocolType.IMAP, serverAddr, serverPort, loginName, account.getReceivePassword(), useSSL, logTag);
	}
		
		
	/**
	 * A response whose second string is EXISTS contributes its first string as an int; each later
	 * one overwrites the earlier, so the last wins, and 0 is returned when none matches.
	 */
	public static int countExists(List<ImapResponse> responses)
    {
        int exists = 0;
        ImapResponse response;
        for(Iterator iterator = responses.iterator(); iterator.hasNext(); exists = response.isStringAt(1, "EXISTS") ? response.getStringAt(0).toInt() : exists)
            response = (ImapResponse)iterator.next();

        return exists;
    }
	
	/**
	 * Returns a new array one element longer with addition at index 0, e.g. ENVELOPE before
	 * UID_HEADER_ITEMS gives (ENVELOPE, UID, BODY.PEEK[...]); current itself is not modified.
	 */
	public static String[] prependToArray(String current[], String addition)
    {
        String newarray[] = new String[1 + current.length];
        newarray[0] = addition;
        System.arraycopy(current, 0, newarray, 1, current.length);
        return newarray;
    }
	
	/**
	 * Reads the first ENVELOPE field, which in IMAP is the date, trimmed; null for a null or
	 * non-FETCH response, an empty envelope or a blank date.
	 */
	public static String getEnvelopeDate(ImapResponse response)
    {
        if(response != null && response.isStringAt(1, "FETCH"))
        {
            ImapResponseItem envelope = response.getListAt(2).getKeyedList("ENVELOPE");
            if(!envelope.isEmpty())
            {
                String date = envelope.getStringAt(0).getString().trim();
                if(!TextUtils.isEmpty(date))
                    return date;
            }
        }
        return null;
    }
	
	/**
	 * Returns the INTERNALDATE value of a FETCH response as a string, or null when the response is
	 * null or not a FETCH.
	 */
	public static String getInternalDate(ImapResponse imapresponse)
    {
        return imapresponse == null || !imapresponse.isStringAt(1, "FETCH") ? null : imapresponse.getListAt(2).getKeyedValue("INTERNALDATE").getString();
    }
	
	public static List<ImapResponse> listFolders(ImapConnection connection, String folderName, String folderPattern, boolean xlist)
            throws IOException, ImapException
    {
        // Both arguments are placed inside double quotes as given, e.g. LIST "" "*"; xlist
        // switches the command word to XLIST.
        String command = (new StringBuilder()).append(xlist ? "XLIST" : "LIST").append(" \"").append(folderName).append("\"").append(" \"").append(folderPattern).append("\"").toString();
        return connection.executeCommand(command, false);
    }
	
	public static List<ImapResponse> selectFolder(ImapConnection connection, String folder)
			throws IOException, ImapException {
			// The folder name is quoted as given and sent without FolderNameEncoder.
			String command = "SELECT \"" + folder + "\"";
			return connection.executeCommand(command, false);
	}
	
	/**
	 * Returns the SELECT responses paired with null when the given connection was used, or paired
	 * with a new connection that replaced the closed original. On an AlertException, folder types
	 * in MailConfig.syncFolders are created and selected again; for other types the first error is
	 * rethrown.
	 */
	public static Pair<List<ImapResponse>, ImapConnection> selectFolderCreatingIfNecessary(Account account,ImapConnection connection, String folder, 
			String serverName, FolderType folderType, LogTag logTag) throws IOException, ImapException{
		AppLogger.logTagged(logTag, "ImapAccessor.selectFolderAndCreateIfNecessary(...) method inovked.");
		try{
			AppLogger.logTagged(logTag, "Try to SELECT folder");
			return Pair.create( selectFolder(connection, folder), null);
		}catch(AlertException selectError){
			if (MailConfig.syncFolders.contains(folderType)){
				AppLogger.logTagged(logTag, "SELECT fail, try to create folder.");
				// Leaves any selected folder before CREATE; an AlertException from CLOSE is
				// ignored.
				closeFolderQuietly(connection);
				// The folder is created under serverName, a separate argument from the folder
				// passed to SELECT.
				createFolder(connection, serverName);
				try{
					AppLogger.logTagged(logTag, "Try to SELECT folder again.");
					return Pair.create( selectFolder(connection, folder), null);
				}catch(AlertException se){
					// The connection is no longer usable, so select on a fresh one
					connection.closeReader();
					connection.close();
					// Replacement connection; on success it reaches the caller as the Pair's
					// second element.
					ImapConnection newImapConnection = connect(account, logTag);
					// An error from this select reaches the caller after the new connection is
					// closed.
					try{
						return Pair.create( selectFolder(newImapConnection, folder), newImapConnection);
					}catch(IOException newSelectIOError){
						newImapConnection.closeReader();
						newImapConnection.close();
						throw newSelectIOError;
					}catch(ImapException newSelectError){
						newImapConnection.closeReader();
						newImapConnection.close();
						throw newSelectError;
					}
				}
			}else{
				throw selectError;
			}
		}
	}
	
    public static List<ImapResponse> fetchByUids(LogTag logTag,ImapConnection connection,List<Long> uids, String... contentPhrases)
    throws IOException, ImapException
	{
		// A null or empty list returns an empty list without contacting the server.
		if(uids != null && !uids.isEmpty())
			return fetchByUidArray(logTag, connection, toLongArray(uids), contentPhrases);
		else
			return new ArrayList();
	}
	
	public static List<ImapResponse> fetchByUidArray(LogTag logTag, ImapConnection connection, long uids[], String... contentPhrases)
    throws IOException, ImapException
	{
		// Splits the UIDs into pages of uidPageSize and sends one UID FETCH per page; the
		// responses of all pages are returned in order.
		List pagedUids = pageUids(uids, uidPageSize, logTag);
		List fetchResponses = new ArrayList();
		Iterator iterator = pagedUids.iterator();
		do
		{
			if(!iterator.hasNext())
				break;
			long pagedUid[] = (long[])iterator.next();
			String uidsStr = joinUids(pagedUid);
			fetchResponses.addAll(fetchUidSet(connection, uidsStr, contentPhrases));
		} while(true);
		return fetchResponses;
	}
	
	/**
	 * Sends UID FETCH <set> (<items>); returns null, not an empty list, when either argument is
	 * null.
	 */
	private static List<ImapResponse> fetchUidSet(ImapConnection connection, String uidsSetStr, String... contentPhrases)
            throws IOException, ImapException
    {
        if(uidsSetStr != null && contentPhrases != null)
        {
            String command = (new StringBuilder()).append("UID FETCH ").append(uidsSetStr).append(" ").append(toFetchItemList(contentPhrases)).toString();
            return connection.executeCommand(command, false);
        } else
        {
            return null;
        }
    }
	
	/**
	 * Streams one message's fetch results to fetchCallback instead of collecting them; a negative
	 * uid or a null item list or callback throws IllegalArgumentException before anything is sent.
	 */
	public static void fetchUidWithCallback(ImapConnection connection, long uid, FetchCallback fetchCallback, String... contentPhrases)
    throws IOException, ImapException
	{
		if(uid < 0L || contentPhrases == null || fetchCallback == null)
			throw new IllegalArgumentException("uidSet, contentPhrases and callback should not be null");
		String command = (new StringBuilder()).append("UID FETCH ").append(uid).append(" ").append(toFetchItemList(contentPhrases)).toString();
		connection.executeFetchCommand(command, fetchCallback);
	}
	/**
	 * Fetches sequence numbers from through to, in pages of uidPageSizeAlt.
	 */
	public static List<ImapResponse> fetchSequenceRange(LogTag logTag, ImapConnection connection, int from, int to, String... contentPhrases)
    throws IOException, ImapException
	{
		return fetchSequencePaged(logTag, connection, from, to, uidPageSizeAlt, contentPhrases);
	}
	
	public static List<ImapResponse> fetchSequencesPaged(LogTag logTag, ImapConnection connection, List<Long> sequences, String... contentPhrases)
    throws IOException, ImapException
	{
		return fetchSequenceArrayPaged(logTag, connection, toLongArray(sequences), contentPhrases);
	}
	
	/**
	 * Sends plain FETCH with sequence numbers, not UIDs, joined as comma lists of up to
	 * uidPageSizeAlt numbers per command.
	 */
	public static List<ImapResponse> fetchSequenceArrayPaged(LogTag logTag, ImapConnection connection, long sequences[], String... contentPhrases)
    throws IOException, ImapException
	{
		List pagedUids = pageUids(sequences, uidPageSizeAlt, logTag);
		List fetchResponses = new ArrayList();
		Iterator iterator = pagedUids.iterator();
		do
		{
			if(!iterator.hasNext())
				break;
			long pagedUidSet[] = (long[])iterator.next();
			String uidSetStr = joinUids(pagedUidSet);
			fetchResponses.addAll(fetchSequenceSet(connection, uidSetStr, contentPhrases));
		} while(true);
		return fetchResponses;
	}
		
	/**
	 * pageSequenceRanges turns the range into "a:b" pieces, e.g. 1 to 650 with pageSize 300 gives
	 * 1:300, 301:600 and 601:650, each sent as its own FETCH.
	 */
	public static List<ImapResponse> fetchSequencePaged(LogTag logTag, ImapConnection connection, int from, int to, int pageSize, String... contentPhrases)
    throws IOException, ImapException
	{
		List pagedSequences = pageSequenceRanges(from, to, pageSize, logTag);
		List fetchResponses = new ArrayList();
		Iterator iterator = pagedSequences.iterator();
		do
		{
			if(!iterator.hasNext())
				break;
			String sequence = (String)iterator.next();
			fetchResponses.addAll(fetchSequenceSet(connection, sequence, contentPhrases));
		} while(true);
		return fetchResponses;
	}
	
	public static List<ImapResponse> fetchSequenceSet(ImapConnection connection, String sequenceSet, String... contentPhrases)
    throws IOException, ImapException
	{
		// Unlike fetchUidSet, null arguments give an empty list here.
		if(sequenceSet != null && contentPhrases != null)
		{
			String command = "FETCH " + sequenceSet + " " + toFetchItemList(contentPhrases);
			return connection.executeCommand(command, false);
		} else
		{
			return new ArrayList();
		}
	}
	
	public static void closeFolder(ImapConnection connection)  throws IOException, ImapException {
		connection.executeCommand("CLOSE", false);
	}
	
	/**
	 * An AlertException from CLOSE is ignored; IOException and ImapException still reach the
	 * caller.
	 */
	public static void closeFolderQuietly(ImapConnection connection) throws IOException, ImapException {
		try{
			closeFolder(connection);
		}catch(AlertException closeError){
			//do nothing
		}catch(IOException closeIOError){
			throw closeIOError;
		}catch(ImapException closeImapError){
			throw closeImapError;
		}
	}
	
	/**
	 * Sends UID STORE with FLAGS.SILENT, so the server does not return the updated flags;
	 * severalFlags true adds the flags (+FLAGS) and false removes them (-FLAGS).
	 */
	public static void setMessageFlags(ImapConnection connection,long uids[], MessageFlag flags[], boolean severalFlags)
            throws IOException, ImapException
    {
        String flagsStr = "";
        if(flags.length > 0)
        {
            StringBuilder strbuilder = new StringBuilder();
            MessageFlag messageflag[] = flags;
            int i = messageflag.length;
            for(int j = 0; j < i; j++)
            {
                MessageFlag messageFlag = messageflag[j];
                // Only SEEN, DELETED, FLAGGED and ANSWERED are written; other flags add nothing.
                // E.g. uids {5,9}, {SEEN, FLAGGED} and true give "UID STORE 5,9 +FLAGS.SILENT
                // (\SEEN \FLAGGED)".
                if(messageFlag == MessageFlag.SEEN)
                    strbuilder.append(" \\SEEN");
                else
                if(messageFlag == MessageFlag.DELETED)
                    strbuilder.append(" \\DELETED");
                else
                if(messageFlag == MessageFlag.FLAGGED)
                    strbuilder.append(" \\FLAGGED");
                else
                if(messageFlag == MessageFlag.ANSWERED)
                    strbuilder.append(" \\ANSWERED");
            }

            // Drops the space placed before the first flag.
            flagsStr = strbuilder.substring(1);
        }
        String command = String.format(Locale.US, "UID STORE %s %sFLAGS.SILENT (%s)", joinUids(uids), severalFlags ? "+" : "-", flagsStr);
        connection.executeCommand(command, false);
    }
	
	public static void copyMessages(ImapConnection connection,long uids[], String folderServerId)
            throws IOException, ImapException
    {
        // Copies the UIDs into the named folder; folderServerId is quoted as given.
        connection.executeCommand(String.format(Locale.US, "UID COPY %s \"%s\"", joinUids(uids), folderServerId), false);
    }
	public static void createFolder(ImapConnection connection, String folderName) throws IOException, ImapException {
		// The name goes through FolderNameEncoder before being quoted.
		connection.executeCommand((new StringBuilder()).append("CREATE \"").append(FolderNameEncoder.encode(folderName)).append("\"").toString(), false);
	}
	
	public static void expunge(ImapConnection connection) throws IOException, ImapException{
		// Removes the messages marked \Deleted in the selected folder.
		connection.executeCommand("EXPUNGE", false);
	}
	
	/*
	 * Looks up the UIDs of the given message ids among the newest and the oldest
	 * messages of the selected folder.
	 */
	public static List<Pair<String, Long>> findMatchingUidsInRange(ImapConnection connection,List<String> messageIds, int recentCount, int oldestCount, int exists, LogTag logTag) throws IOException, ImapException
    {
        List matchingIds = new ArrayList();
        if(exists == 0)
            return matchingIds;
        // from starts the window of the recentCount newest sequence numbers and to ends the window
        // of the oldestCount oldest. When they meet or overlap, all of 1..exists is scanned at
        // once; otherwise the newest window goes first, then the oldest. E.g. exists 1000, recent
        // 100, oldest 50: from 901, to 50, ranges 901:1000 then 1:50.
        int from = Math.max(exists - recentCount + 1, 1);
        int to = Math.min(exists, oldestCount);
        List checkRanges = new ArrayList();
        if(from <= to) {
            checkRanges.add(Pair.create(Integer.valueOf(1), Integer.valueOf(exists)));
        } else {
            checkRanges.add(Pair.create(Integer.valueOf(from), Integer.valueOf(exists)));
            checkRanges.add(Pair.create(Integer.valueOf(1), Integer.valueOf(to)));
        }
        // When dateChecker flags this mailbox, ENVELOPE is fetched too, so getEnvelopeDate can
        // pass a date to getMessageId.
        boolean fetchEnvelope = connection.dateChecker.isFetchDateAbnormally(exists, logTag);
        Iterator iterator = checkRanges.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            Pair range = (Pair)iterator.next();
            List responses = fetchSequenceRange(logTag, connection, ((Integer)range.first).intValue(), ((Integer)range.second).intValue(), fetchEnvelope ? prependToArray(UID_HEADER_ITEMS, "ENVELOPE") : UID_HEADER_ITEMS);
            Iterator iterator1 = responses.iterator();
            do
            {
                if(!iterator1.hasNext())
                    break;
                ImapResponse response = (ImapResponse)iterator1.next();
                if(response.isStringAt(1, "FETCH"))
                {
                    ImapResponseItem fetchItem = response.getListAt(2);
                    long uid = fetchItem.getKeyedValue("UID").asLong();
                    // Derives an id from the parsed headers, the envelope date and the host, and
                    // records (id, uid) when it equals a requested id; each response adds at most
                    // one pair.
                    Header mimeDate = MessageHeaderUtils.parseMimeMessage(fetchItem.getKeyedValue("BODY", true).getContent());
                    String date = getEnvelopeDate(response);
                    String matchingId = MessageHeaderUtils.getMessageId(mimeDate, date, connection.getHost());
                    if(!TextUtils.isEmpty(matchingId))
                    {
                        Iterator iterator2 = messageIds.iterator();
                        do
                        {
                            if(!iterator2.hasNext())
                                break;
                            String s1 = (String)iterator2.next();
                            if(!s1.equals(matchingId))
                                continue;
                            Pair mapping = Pair.create(matchingId, Long.valueOf(uid));
                            matchingIds.add(mapping);
                            break;
                        } while(true);
                    }
                }
            } while(true);
        } while(matchingIds.size() != messageIds.size());
        return matchingIds;
    }
	
	/**
	 * Searches backwards from the newest message: first the last messageIds.size() messages, then
	 * older windows doubling in size, until every id has a pair or sequence 1 has been scanned.
	 * exists 0 skips the loop and returns an empty list.
	 */
	public static List<Pair<String, Long>> findLatestMatchingUids(ImapConnection connection, List<String> messageIds, int exists, LogTag logTag)
            throws IOException, ImapException
    {
        List matchingIds = new ArrayList();
        int size = messageIds.size();
        if(size == 0)
            return matchingIds;
        // When exists is smaller than the number of ids, the first window starts at 1.
        int from = exists - size + 1;
        if(from < 1)
            from = 1;
        boolean fetchEnvelope = connection.dateChecker.isFetchDateAbnormally(exists, logTag);
        int to = exists;
        int fetchSize = size;
        // to becomes 0 only after the window reaching sequence 1 has been scanned, which ends the
        // search.
        while(to > 0) 
        {
            List responses = fetchSequenceRange(logTag, connection, from, to, fetchEnvelope ? prependToArray(UID_HEADER_ITEMS, "ENVELOPE") : UID_HEADER_ITEMS);
            Iterator iterator = responses.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                ImapResponse response = (ImapResponse)iterator.next();
                if(response.isStringAt(1, "FETCH"))
                {
                    ImapResponseItem item = response.getListAt(2);
                    long uid = item.getKeyedValue("UID").asLong();
                    Header mimeDate = MessageHeaderUtils.parseMimeMessage(item.getKeyedValue("BODY", true).getContent());
                    String date = getEnvelopeDate(response);
                    String matchingId = MessageHeaderUtils.getMessageId(mimeDate, date, connection.getHost());
                    if(!TextUtils.isEmpty(matchingId))
                    {
                        Iterator iterator2 = messageIds.iterator();
                        do
                        {
                            if(!iterator2.hasNext())
                                break;
                            String s1 = (String)iterator2.next();
                            if(!s1.equals(matchingId))
                                continue;
                            Pair mapping = Pair.create(matchingId, Long.valueOf(uid));
                            matchingIds.add(mapping);
                            break;
                        } while(true);
                    }
                }
            } while(true);
            if(matchingIds.size() == messageIds.size())
                return matchingIds;
            // Move to the older messages, doubling the window each time
            to = from - 1;
            fetchSize *= 2;
            // E.g. exists 100 and 3 ids give windows 98:100, 92:97, 80:91, 56:79 and so on, with
            // the last window clamped to start at 1.
            from -= fetchSize;
            if(from < 1) 
                from = 1;
		}
		return matchingIds;
	}
	
	/**
	 * Fetches one UID's headers and reports whether that message derives the expected messageId;
	 * an AlertException from the fetch or an empty reply counts as no match.
	 */
	public static boolean isMessageMatching(ImapConnection connection, long uid, String messageId, boolean fetchEnvelope)
	throws IOException, ImapException
	{
		List checks;
		try
		{
			String uidSetStr = String.valueOf(uid);
			String headerItems[];
			if(fetchEnvelope)
				headerItems = prependToArray(UID_HEADER_ITEMS, "ENVELOPE");
			else
				headerItems = UID_HEADER_ITEMS;
			checks = fetchUidSet(connection, uidSetStr, headerItems);
		}
		catch(AlertException alertexception)
		{
			return false;
		}
		if(checks == null || checks.isEmpty())
			return false;
		Iterator iterator = checks.iterator();
		do
		{
			if(!iterator.hasNext())
				break;
			ImapResponse response = (ImapResponse)iterator.next();
			if(response.isStringAt(1, "FETCH"))
			{
				ImapResponseItem imapitem = response.getListAt(2);
				long iuid = imapitem.getKeyedValue("UID").asLong();
				Header mimedate = MessageHeaderUtils.parseMimeMessage(imapitem.getKeyedValue("BODY", true).getContent());
				String date = getEnvelopeDate(response);
				String s1 = MessageHeaderUtils.getMessageId(mimedate, date, connection.getHost());
				// Both the derived id and the UID in the response must match.
				if(!TextUtils.isEmpty(s1) && uid == iuid && s1.equals(messageId))
					return true;
			}
		} while(true);
		return false;
	}

/**
 * Comma-joins without spaces, e.g. {3,7,12} gives "3,7,12"; an empty array gives an empty string.
 */
private static String joinUids(long uids[])
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for(int i = 0; i < uids.length; i++)
        {
            long l = uids[i];
            if(!first)
                result.append(',');
            first = false;
            result.append(l);
        }

        return result.toString();
    }
	
	 /**
	  * Wraps the items in parentheses, separated by spaces, e.g. {FLAGS, UID} gives "(FLAGS UID)".
	  * Any item equal to the last one gets no following space wherever it appears, and an empty
	  * array throws ArrayIndexOutOfBoundsException.
	  */
	 private static String toFetchItemList(String contentPhrases[])
    {
        StringBuilder contentPhrasesBuilder;
        contentPhrasesBuilder = new StringBuilder();
        contentPhrasesBuilder.append("(");
        String last = contentPhrases[contentPhrases.length - 1];
        String current[] = contentPhrases;
        int i = current.length;
        for(int j = 0; j < i; j++)
        {
            String s = current[j];
            contentPhrasesBuilder.append(s);
            if(!s.equals(last))
                contentPhrasesBuilder.append(" ");
        }

        contentPhrasesBuilder.append(")");
        return contentPhrasesBuilder.toString();
    }
	
	/**
	 * Splits uids into consecutive chunks of at most pageSize, logging the input and the chunks,
	 * e.g. 7 uids with pageSize 3 give indices 0-2, 3-5 and 6-6; an empty array gives an empty
	 * list.
	 */
	private static List<long[]> pageUids(long uids[], int pageSize, LogTag logTag) {
		AppLogger.logTagged(logTag, "ImapAccessor.doPaging(...) invoked");

        StringBuilder beforePaging = new StringBuilder();
        for(int i = 0; i < uids.length; i++)
            beforePaging.append(uids[i]).append(", ");

        AppLogger.logTagged(logTag, (new StringBuilder()).append("before paging: ").append(beforePaging.toString()).toString());
        List result = new ArrayList();
        if(uids != null && uids.length != 0)
        {
            int length = uids.length;
            int to = Math.min((0 + pageSize) - 1, length - 1);
            // to is capped at length-1, so once from moves past the last index, to >= from fails
            // and the loop ends.
            for(int from = 0; from >= 0 && to < length && to >= from; from = to + 1, to = Math.min((from + pageSize) - 1, length - 1))
            {
                long pageUids[] = new long[to - from + 1];
                System.arraycopy(uids, from, pageUids, 0, pageUids.length);
                result.add(pageUids);
            }

            StringBuilder afterPaging = new StringBuilder();
            long anUid[];
            for(Iterator iterator1 = result.iterator(); iterator1.hasNext(); afterPaging.append("\n"))
            {
                anUid = (long[])iterator1.next();
                int i = 0;
                while(i < anUid.length) 
                {
                    long uid = anUid[i];
                    afterPaging.append(uid).append(", ");
                    i++;
                }
            }

            AppLogger.logTagged(logTag, (new StringBuilder()).append("paging result:\n").append(afterPaging.toString()).toString());
        }
        return result;
    }
	
	/**
	 * Accepts from and to in either order, e.g. 650 to 1 with pageSize 300 gives 1:300, 301:600
	 * and 601:650.
	 */
	private static List<String> pageSequenceRanges(int from, int to, int pageSize, LogTag logTag) {
            AppLogger.logTagged(logTag, "ImapAccessor.doPaging(...) invoked");
            AppLogger.logTagged(logTag, (new StringBuilder()).append("before paging: ").append(from).append(":").append(to).toString());
            List result = new ArrayList();
            int realFrom = Math.min(from, to);
            int realTo = Math.max(from, to);
            int rangeEnd = Math.min((realFrom + pageSize) - 1, realTo);
            // rangeStart moves forward in the body and rangeEnd is recomputed in the loop update;
            // the loop ends when rangeEnd falls below rangeStart, e.g. start 651 and end 650.
            for(int rangeStart = realFrom; rangeStart >= realFrom && rangeEnd <= realTo && rangeEnd >= rangeStart; rangeEnd = Math.min((rangeStart + pageSize) - 1, realTo))
            {
                result.add((new StringBuilder()).append(rangeStart).append(":").append(rangeEnd).toString());
                rangeStart = rangeEnd + 1;
            }

            StringBuilder subRanges = new StringBuilder();
            String subRange;
            for(Iterator iterator = result.iterator(); iterator.hasNext(); subRanges.append(subRange).append("\n"))
                subRange = (String)iterator.next();

            AppLogger.logTagged(logTag, (new StringBuilder()).append("paging result:\n").append(subRanges.toString()).toString());
            return result;
    }
	
	/**
	 * Unboxes the list in order; a null or empty list gives a zero-length array.
	 */
	private static long[] toLongArray(List<Long> longList) {
            long longArray[] = null;
            if(longList == null || longList.isEmpty())
                longArray = new long[0];
            else
            {
                int size = longList.size();
                longArray = new long[size];
                for(int i = 0; i < size; i++)
                    longArray[i] = longList.get(i).longValue();

            }
            return longArray;
    }
	
	/**
	 * Builds "Date:...;EnvelopeDate:...;InternalDate:...;host:..." under the key date_content and
	 * posts an ErrorReportTask to the main looper, so the event is recorded on the main thread.
	 * Because every Throwable is caught, reporting never throws to the caller.
	 */
	public static void reportInvalidDisplayTime(Field mimedate, ImapResponse response, String host){
		try{
			HashMap hashmap = new HashMap();
			StringBuilder paramstring = new StringBuilder();
			paramstring.append("Date:").append(mimedate != null ? mimedate.getBody() : "NULL").append(";").append("EnvelopeDate:").append(getEnvelopeDate(response)).append(";").append("InternalDate:").append(getInternalDate(response)).append(";").append("host:").append(host);
			hashmap.put("date_content", paramstring.toString());
			Handler mainHandler = new Handler(LightMailApplication.getInstance().getMainLooper());
			mainHandler.post(new ErrorReportTask(hashmap));
		}catch (Throwable t){
			
		}
	}
}
