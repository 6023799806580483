/*
 * Performs IMAP mailbox operations for an account. It checks receive settings by opening a
 * connection, sets \Answered, \Seen and \Flagged, deletes with expunge, copies between folders,
 * appends a composed message unless one with the same Message-ID already exists, lists folders
 * with special-folder detection, and gathers recipient identities from the Sent folder. The
 * per-message operations follow one path: connect or reuse a given connection, SELECT the encoded
 * folder, read its EXISTS count, and keep only the msgId/UID pairs whose fetched Message-ID
 * matches. They then issue the command by UID and return the confirmed msgIds. The public paged
 * variants hand the pair lists to action objects together with a page size, and a method closes a
 * connection only when it opened that connection itself.
 */
package app.mail.parser;

import android.text.TextUtils;
import android.util.Pair;

import mail.protocol.response.ImapResponse;
import mail.protocol.response.ImapResponseItem;
import mail.protocol.response.FieldValue;
import mail.protocol.response.FolderNameEncoder;
import app.config.MailConfig;
import app.imap.ImapCommands;
import app.imap.ImapException;
import app.imap.MessageFlag;
import app.mail.model.Account;
import app.mail.model.EmailIdentity;
import app.mail.model.FolderLocator;
import app.mail.model.FolderType;
import app.mail.model.MailAddress;
import app.mail.model.MailFolder;
import app.mail.model.MailRelativeType;
import app.mail.model.MessageInfo;
import app.mail.model.MutableAccount;
import app.mime.CodecUtils;
import app.mime.FolderMappingRegistry;
import app.mime.MailSizeLimits;
import app.mime.MessageHeaderUtils;
import app.mime.MessageOutputUtil;
import app.mime.AttachmentFileException;
import app.mime.ProviderFolderConfig;
import org.apache.james.mime4j.field.Field;
import org.apache.james.mime4j.message.Header;
import com.syvafen.mail.util.AppLogger;
import com.syvafen.mail.util.LogTag;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import mail.protocol.AlertException;
import mail.protocol.ConnectionFactory;
import mail.protocol.ImapConnection;
import mail.protocol.ProtocolType;

/**
  * <p>功能描述：负责与IMAP邮件服务器交互，对邮件修改flag，删除，复制，追加，获取文件夹列表及联系人等操作。</p>
  */
public final class ImapMailServerAccess
{
	/**
	 * Default page size handed to the paged seen, flag and delete actions. copyMailInPages passes
	 * 100 instead, and getContactSetFromMe declares a local pageSize that shadows this field.
	 */
	private static int pageSize = 150;
    
    /**
     * <p>功能描述：用于验证收邮件设置是否有效。</p>
     * 
     * @param accountSetting  邮箱账户设置信息
     * @return 0 : 账户设置验证成功；失败时抛出异常。
     */
    public static int validateAccountReceiveSetting(MutableAccount accountSetting) throws IOException, ImapException
    {
    	AppLogger.logTagged(LogTag.LOGIN_VALIDATE, "ImapMailServerAccess.validateAccountReceiveSetting(AccountSetting accountSetting) method invoked.");
        int resultCode = 0;
        ImapConnection connection = null;
        
        try
        {
        	// The receive OAuth type chooses how credentials are presented: null means login name
        	// and password, otherwise the OAuth type with access and refresh tokens. Creating the
        	// connection is the whole check, so success means the factory returned without
        	// throwing; resultCode stays 0, and failures reach the caller only as rethrown
        	// exceptions after being logged.
        	if (null == accountSetting.receiveOAuthType)
            {
                connection = (ImapConnection) ConnectionFactory.instance.create(ProtocolType.IMAP,
                							   accountSetting.receiveServerAddr,
                							   accountSetting.receiveServerPort,
                							   accountSetting.receiveServerLoginName,
                							   accountSetting.receivePassword,
                							   accountSetting.receiveSecure,
                							   LogTag.LOGIN_VALIDATE);
            }
            else
            {
                connection = (ImapConnection) ConnectionFactory.instance.create(ProtocolType.IMAP,
                							   accountSetting.receiveServerAddr,
                							   accountSetting.receiveServerPort,
                							   accountSetting.receiveOAuthType,
                							   -1L,
                							   accountSetting.receiveServerLoginName,
                							   accountSetting.receiveOAuthAccessToken,
                							   accountSetting.receiveOAuthRefreshToken,
                							   accountSetting.receiveSecure,
                							   LogTag.LOGIN_VALIDATE);
            }
        }
        catch (IOException ioe)
        {
        	AppLogger.logTagged(LogTag.LOGIN_VALIDATE, CodecUtils.stackTraceToString(ioe));
            throw ioe;
        }
        catch (ImapException ie)
        {
        	AppLogger.logTagged(LogTag.LOGIN_VALIDATE, CodecUtils.stackTraceToString(ie));
        	throw ie;
        }
        finally
        {
			// The connection is closed even on success, because it was opened only to prove the
			// settings work. If creation threw, connection is still null and nothing is closed.
			if (null != connection)
			{
				connection.closeReader();
				connection.close();
			}
        }
        
        return resultCode;
    }
  
    /**
     * <p>功能描述：设置邮件已回复标识。</p>
     * 
     * @param account 服务器账户
     * @param folderName  需要设置的邮件所在的IMAP文件夹名
     * @param mailUid  需要设置的邮件在文件夹中对应的UID
     * @param mailMsgId  需要设置的邮件MsgId
     * @return 是否设置成功。
     * method return : 
     * 1. true  表示设置成功  <br/>
     * 2. false 表示设置失败  <br/>
     */
	public static boolean setMailAnswered(Account account, String folderName, long mailUid, String mailMsgId) throws IOException, ImapException
	{
		AppLogger.logTagged(LogTag.IMAP_BASIC, "ImapMailServerAccess.setMailAnswered(...) method invoked.");

		ImapConnection connection = null;

		try
		{
			connection = ImapCommands.connect(account, LogTag.IMAP_BASIC);
			// The folder name is encoded before SELECT. The EXISTS count from the SELECT responses
			// both short-circuits an empty folder and is passed on to getValidatedMsgIdUidPairs.
			List<ImapResponse> imapResponses = ImapCommands.selectFolder(connection, FolderNameEncoder.encode(folderName));
			int exists = ImapCommands.countExists(imapResponses);
			if (0 == exists)
			{
				return false;
			}
			
			// The single pair is wrapped in a list so the batch validation applies: \Answered is
			// set only if the message at that UID still carries the expected Message-ID, otherwise
			// false is returned without any STORE.
			List<Pair<String, Long>> pairs = new ArrayList<Pair<String, Long>>();
			pairs.add(Pair.create(mailMsgId, mailUid));
			List<Pair<String, Long>> validatedPairs = getValidatedMsgIdUidPairs(pairs, connection, exists, LogTag.IMAP_BASIC);
			if (validatedPairs.isEmpty())
			{
				return false;
			}
			
			ImapCommands.setMessageFlags(connection, toUidArray(validatedPairs), new MessageFlag[] { MessageFlag.ANSWERED }, true);
			return true;
		}
		catch (AlertException ae)
		{
			// An AlertException is logged and reported as false, while IOException and
			// ImapException are logged and rethrown. Callers therefore see a server alert as a
			// plain failure but a connection or protocol error as an exception.
			AppLogger.logTagged(LogTag.IMAP_BASIC, CodecUtils.stackTraceToString(ae));
			return false;
		}
		catch (IOException ioe)
		{
			AppLogger.logTagged(LogTag.IMAP_BASIC, CodecUtils.stackTraceToString(ioe));
			throw ioe;
		}
		catch (ImapException ie)
		{
			AppLogger.logTagged(LogTag.IMAP_BASIC, CodecUtils.stackTraceToString(ie));
			throw ie;
		}
		finally 
		{
			if (null != connection)
			{
				connection.closeReader();
				connection.close();
			}
		}
	}

	/**
	 * <p>
	 * 功能描述：从已发送文件夹中获取本人发出邮件的收件人和抄送人。
	 * </p>
	 * 
	 * @param account  服务器账户
	 * @param maxIdentities 最大数量
	 * @param listener FlagsListener
	 * @return Pair<Set<EmailIdentity>, Boolean>
	 */
	public static Pair<Set<EmailIdentity>, Boolean> getContactSetFromMe(
			Account account, int maxIdentities, final FlagsListener listener) 
	{
		AppLogger.logTagged(LogTag.IMAP_FETCH_CONTACTS, "ImapMailServerAccess.getContactSetFromMe(...) method invoked.");
		ImapConnection connection = null;
		final Set<EmailIdentity> identities = new HashSet<EmailIdentity>();
		try {
			connection = ImapCommands.connect(account,LogTag.IMAP_FETCH_CONTACTS);
			// Folder listing reuses this connection, and any exception from it is swallowed and
			// treated as having no folders. That case returns the empty set with false, unlike a
			// successful listing without a Sent folder, which returns the empty set with true.
			List<FolderLocator> folders = null;
			try {
				folders = getFolderListInternal(account,connection,LogTag.IMAP_FETCH_CONTACTS);
			} catch (Exception e) {
				// 获取文件夹列表失败时按没有文件夹处理
			}

			if (folders == null || folders.isEmpty()) {
				return Pair.create(identities, false);
			}
			// The first folder typed SENT is used; its type may come from LIST attributes or from
			// the provider name mapping in assignSpecialFolders.
			FolderLocator sentLocator = null;
			for (FolderLocator f : folders) {
				if (FolderType.SENT.equals(f.getFolderType())) {
					sentLocator = f;
					break;
				}
			}
			if (sentLocator == null) {
				return Pair.create(identities, true);
			}
			String folderName = sentLocator.getServerName();
			String encodedFolderName = FolderNameEncoder.encode(folderName);
			List<ImapResponse> selectedFolderSuccessList = ImapCommands.selectFolder(connection,encodedFolderName);
			int exist = ImapCommands.countExists(selectedFolderSuccessList);
			// sent文件夹没有邮件
			if (exist == 0) {
				return Pair.create(identities, true);
			}
			// 分页时的页面大小
			int pageSize = Math.min(300, (int) (maxIdentities / 0.5f));
			int start = exist - (pageSize - 1);
			if (start < 1) {
				start = 1;
			}
			int end = exist;

			String[] crabItems = ImapCommands.DATE_HEADER_ITEMS;
			// Pages are scanned from the highest sequence numbers toward 1 until enough identities
			// are collected. If maxIdentities is 0 or less, the body never runs and the empty set
			// is returned with true.
			while (identities.size() < maxIdentities) {
				// 依次获取每个邮件的头字段
				int beforeExtract = identities.size();
				// Each pass fetches header items for sequence numbers start..end. Only untagged
				// FETCH responses are parsed, and a header that renders as empty text is skipped.
				final List<ImapResponse> messageResponses = ImapCommands.fetchSequenceRange(LogTag.IMAP_FETCH_CONTACTS, connection,start, end, crabItems);
				for (ImapResponse imapResponse : messageResponses) {
					if (imapResponse.isStringAt(1, "FETCH")) {
						ImapResponseItem msgProperties = imapResponse.getList(2);
						InputStream headerText = msgProperties.getKeyedValue("BODY[HEADER", true).getContent();
						Header headers = MessageHeaderUtils.parseMimeMessage(headerText);
						if (TextUtils.isEmpty(headers.toString()))
							continue;
						List<MailAddress> fromAddrList = MessageHeaderUtils.parseAddressHeader(headers.getField("From"));
						List<MailAddress> toAddrList = MessageHeaderUtils.parseRecipientHeader(headers.getField("To"));
						List<MailAddress> CcAddrList = MessageHeaderUtils.parseRecipientHeader(headers.getField("Cc"));
						Field dateStr = headers.getField("Date");
						// A Date header time of 0 means the header was missing or unparseable, so
						// the server's internal date is tried next. If that is also 0 the message
						// is reported but still processed, and its identities carry time 0.
						long time = MessageHeaderUtils.parseDateHeader(dateStr);
						if (time == 0) {
							final String internalDate = ImapCommands.getInternalDate(imapResponse);
							time = MessageHeaderUtils.parseDate(internalDate, true);
						}
						if (time == 0) {
							ImapCommands.reportInvalidDisplayTime(dateStr, imapResponse,connection.getHost());
						}
						
						// A message counts only if one From address has a local part equal to the
						// account's address header part and a domain equal to its tail part; every
						// other message is skipped.
						boolean fromMeFlag = false;
						for (MailAddress fromAddr : fromAddrList) {
							if (fromAddr != null
									&& account.getEmailAddrHeader().equals(
											fromAddr.getLocalPart())
									&& account.getEmailAddrTail().equals(
											fromAddr.getDomain())) {
								fromMeFlag = true;
								break;
							}
						}
						if (!fromMeFlag) {
							continue;
						}
						// To and Cc recipients are merged, and Bcc is not read. Addresses lacking
						// a local part or a domain are dropped, and each remaining one becomes an
						// identity stamped with the message time.
						List<MailAddress> allList = new ArrayList<MailAddress>();
						allList.addAll(toAddrList);
						allList.addAll(CcAddrList);
						for (MailAddress mailAddress : allList) {
							if (mailAddress == null
									|| TextUtils.isEmpty(mailAddress
											.getLocalPart())
									|| TextUtils.isEmpty(mailAddress.getDomain()))
								continue;
							identities.add(new EmailIdentity(mailAddress.getLocalPart(),
									mailAddress.getDomain(),
									mailAddress.getDisplayName(), time));
						}
					}
				}

				// 通知扫描中间结果，传给监听器的是集合的副本
				if (listener != null) {
					// The listener receives a copy after every page, so it sees growing
					// intermediate results that later additions to the working set do not alter.
					listener.onFlagsChanged(new HashSet<EmailIdentity>(identities));
				}
				// The scan stops once sequence number 1 has been covered or the target count is
				// reached; otherwise the next, older window is computed.
				if (start == 1) {
					break;
				}
				if (identities.size() >= maxIdentities) {
					break;
				}
				// The next page is sized from this page's yield. ss is the number of new
				// identities per scanned message, floored at 0.1, and the page aims to cover the
				// remaining need divided by ss, clamped to 1..300. Example: 20 new from 100
				// messages gives 0.2, and 30 still needed gives 150. A zero yield uses 0.1, so 30
				// needed gives 300.
				float ss = (identities.size() - beforeExtract) * 1.0f/ (end - start + 1);
				ss = Math.max(ss, 0.1f);
				int offset = (int) ((maxIdentities - identities.size()) / ss);
				pageSize = Math.min(300, Math.max(1, offset));
				// The new window ends just below the previous start. Example: 401..500 followed by
				// pageSize 150 gives 251..400; start is clamped at 1 so the last pass covers the
				// oldest messages.
				end = start - 1;
				start = end - (pageSize - 1);
				if (start < 1) {
					start = 1;
				}
			}
			return Pair.create(identities, true);
		}catch(Exception e) {
			// Any failure after connecting is logged, and the identities gathered so far are
			// returned with false by the statement after the finally block.
			AppLogger.logTagged(LogTag.IMAP_FETCH_CONTACTS, CodecUtils.stackTraceToString(e));
		} finally {
			if (connection != null) {
				connection.closeReader();
				connection.close();
			}
		}
		return Pair.create(identities, false);
	}

    /**
     * <p>功能描述：设置邮件未读标识。</p>
     * 
     * @param mailAccount 服务器账户
     * @param folderName  需要设置的邮件所在的IMAP文件夹名
     * @param msgIdUidPairs  需要设置的邮件MsgId和UID的集合
     * @return 设置成功的MsgId集合。
     * method return : 
     * 1. 返回设置成功的MsgId集合。  <br/>
     */
    public static List<String> setMailUnreadInPages(Account mailAccount, String folderName, List<Pair<String, Long>> msgIdUidPairs)
    {
    	// Unread maps to seenState false, which clears \Seen.
    	boolean toUnread = false;
		return setMailSeenStateInPages(mailAccount, folderName, msgIdUidPairs, toUnread);
    }
    
	/**
     * <p>功能描述：设置邮件已读。</p>
     * 
     * @param mailAccount 服务器账户
     * @param folderName  需要设置的邮件所在的IMAP文件夹名
     * @param msgIdUidPairs  需要设置的邮件MsgId和UID的集合
     * @return 设置成功的MsgId集合。
     * method return : 
     * 1. 返回设置成功的MsgId集合。  <br/>
     */
    public static List<String> setMailReadInPages(Account mailAccount, String folderName, List<Pair<String, Long>> msgIdUidPairs)
    {
    	// Read maps to seenState true, which sets \Seen.
    	boolean toRead = true;
		return setMailSeenStateInPages(mailAccount, folderName, msgIdUidPairs, toRead);
    }
    
    private static List<String> setMailSeenStateInPages(Account mailAccount, String folderName, List<Pair<String, Long>> msgIdUidPairs, boolean seenState)
    {
    	AppLogger.logTagged(LogTag.IMAP_BASIC, "ImapMailServerAccess.setMailUnreadInPages(...) method invoked.");
    	// The pairs, the shared page size and the account (passed as two arguments) go to
    	// ThreadedPagedAction, and its collectAll result is the list of msgIds returned to the
    	// caller.
    	ThreadedPagedAction action = new ThreadedPagedAction(msgIdUidPairs, pageSize, mailAccount, mailAccount, folderName, seenState);
    	return action.collectAll();
	}
    
    /**
	 * 功能描述：设置邮件已读/未读标识。
	 * 
	 * @param account
	 *            服务器账户
	 * @param folderName
	 *            需要设置的邮件所在的IMAP文件夹名
	 * @param msgIdUidPairs
	 *            需要设置的邮件MsgId和UID的集合
	 * @param seenState
	 *            表示设置邮件的seen状态，该字段如果为true，表示已读状态。
	 * @param connection
	 *            连接
	 * @return 返回设置成功的MsgId集合。
	 */
	static List<String> setMailUnread(Account account, String folderName,
			List<Pair<String, Long>> msgIdUidPairs, boolean seenState,
			ImapConnection connection) throws IOException, ImapException {
		AppLogger.logTagged(LogTag.IMAP_BASIC,"ImapMailServerAccess.setMailUnread(...) method invoked.");
		// conInit records whether this method opened the connection. Only then does finally close
		// it, so a connection supplied by the caller stays open for its further commands.
		boolean conInit = false;
		try {
			if (null == connection) {
				connection = ImapCommands.connect(account, LogTag.IMAP_BASIC);
				conInit = true;
			}
			List<ImapResponse> imapResponses = ImapCommands.selectFolder(connection, FolderNameEncoder.encode(folderName));
			int exists = ImapCommands.countExists(imapResponses);
			if (0 == exists) {
				return new ArrayList<String>();
			}
			// Only pairs whose UID still holds a message with the same Message-ID survive. Stale
			// UIDs and pairs with UID -1 are dropped, so the returned list can be shorter than the
			// input.
			List<Pair<String, Long>> validatedMsgIdUidPairs = getValidatedMsgIdUidPairs(msgIdUidPairs, connection, exists, LogTag.IMAP_BASIC);
			if (validatedMsgIdUidPairs.isEmpty()) {
				return new ArrayList<String>();
			}
			// seenState is passed as the on/off value for \Seen; per the Javadoc, true means read.
			ImapCommands.setMessageFlags(connection,
					toUidArray(validatedMsgIdUidPairs),
					new MessageFlag[] { MessageFlag.SEEN }, seenState);
			return extractMsgIds(validatedMsgIdUidPairs);
		} catch (AlertException e) {
			AppLogger.logTagged(LogTag.IMAP_BASIC,
					CodecUtils.stackTraceToString(e));
			return new ArrayList<String>();
		} catch (IOException e) {
			AppLogger.logTagged(LogTag.IMAP_BASIC,
					CodecUtils.stackTraceToString(e));
			throw e;
		} catch (ImapException e) {
			AppLogger.logTagged(LogTag.IMAP_BASIC,
					CodecUtils.stackTraceToString(e));
			throw e;
		} finally {
			if ((null != connection) && conInit) {
				connection.closeReader();
				connection.close();
			}
		}
	}
  
    /**
     * <p>功能描述：设置邮件星标。</p>
     * 
     * @param accountSetting 服务器账户
     * @param folderName  需要设置的邮件所在的IMAP文件夹名
     * @param msgIdUidPairs  需要设置的邮件MsgId和UID的集合
     * @return 设置成功的MsgId集合。
     * method return : 
     * 1. 返回设置成功的MsgId集合。  <br/>
     */
    public static List<String> setMailFlaggedInPages(Account accountSetting, String folderName, List<Pair<String, Long>> msgIdUidPairs)
    {
    	boolean flagedState = true;
		return setMailMarkedInPages(accountSetting, folderName, msgIdUidPairs, flagedState);
    }
    
    /**
     * <p>功能描述：取消邮件星标。</p>
     * 
     * @param accountSetting 服务器账户
     * @param folderName  需要设置的邮件所在的IMAP文件夹名
     * @param msgIdUidPairs  需要设置的邮件MsgId和UID的集合
     * @return 取消设置成功的MsgId集合。
     * method return : 
     * 1. 返回取消设置成功的MsgId集合。  <br/>
     */
    public static List<String> setMailUnmarkedInPages(Account accountSetting, String folderName, List<Pair<String, Long>> msgIdUidPairs)
    {
    	// false clears the \Flagged star through the same paged path as setMailFlaggedInPages.
    	boolean flagedState = false;
		return setMailMarkedInPages(accountSetting, folderName, msgIdUidPairs, flagedState);
    }
    
    private static List<String> setMailMarkedInPages(Account accountSetting, String folderName, List<Pair<String, Long>> msgIdUidPairs, boolean markState)
    {
    	AppLogger.logTagged(LogTag.IMAP_BASIC, "ImapMailServerAccess.setMailMarkedInPages(...) method invoked.");
    	// Unlike the seen-state path, which uses ThreadedPagedAction, flag changes go through
    	// UnthreadedPagedAction with the same page size.
    	UnthreadedPagedAction action = new UnthreadedPagedAction(msgIdUidPairs, pageSize, accountSetting, accountSetting, folderName, markState);
    	return action.collectAll();
    }
    
    /**
     * <p>功能描述：设置或取消邮件星标。</p>
     * 
     * @param account 服务器账户
     * @param folderName  需要设置的邮件所在的IMAP文件夹名
     * @param msgIdUidPairs  需要设置的邮件MsgId和UID的集合
     * @param markState 表示设置邮件星标的状态，该字段如果为true，表示勾选星标。
     * @param connection 连接
     * @return 设置成功的MsgId集合。
     * method return : 
     * 1. 返回设置成功的MsgId集合。  <br/>
     */
	static List<String> setMailMarked(Account account, String folderName,
			List<Pair<String, Long>> msgIdUidPairs, boolean markState,
			ImapConnection connection) throws IOException, ImapException {
		AppLogger.logTagged(LogTag.IMAP_BASIC,"ImapMailServerAccess.setMailMarked(...) method invoked.");
		// Connection ownership and pair validation match setMailUnread. Only the flag differs:
		// \Flagged is set when markState is true and cleared when it is false.
		boolean conInit = false;
		try {
			if (null == connection) {
				connection = ImapCommands.connect(account, LogTag.IMAP_BASIC);
				conInit = true;
			}
			List<ImapResponse> imapResponses = ImapCommands.selectFolder(connection, FolderNameEncoder.encode(folderName));
			int exists = ImapCommands.countExists(imapResponses);
			if (0 == exists) {
				return new ArrayList<String>();
			}
			List<Pair<String, Long>> validatedMsgIdUidPairs = getValidatedMsgIdUidPairs(msgIdUidPairs, connection, exists, LogTag.IMAP_BASIC);
			if (validatedMsgIdUidPairs.isEmpty()) {
				return new ArrayList<String>();
			}
			ImapCommands.setMessageFlags(connection,
					toUidArray(validatedMsgIdUidPairs),
					new MessageFlag[] { MessageFlag.FLAGGED }, markState);
			return extractMsgIds(validatedMsgIdUidPairs);
		} catch (AlertException e) {
			AppLogger.logTagged(LogTag.IMAP_BASIC,	CodecUtils.stackTraceToString(e));
			return new ArrayList<String>();
		} catch (IOException e) {
			AppLogger.logTagged(LogTag.IMAP_BASIC, CodecUtils.stackTraceToString(e));
			throw e;
		} catch (ImapException e) {
			AppLogger.logTagged(LogTag.IMAP_BASIC, CodecUtils.stackTraceToString(e));
			throw e;
		} finally {
			if ((null != connection) && conInit) {
				connection.closeReader();
				connection.close();
			}
		}
	}

    /**
     * <p>功能描述：删除邮件。</p>
     * 
     * @param account 服务器账户
     * @param folderName  需要删除的邮件所在的IMAP文件夹名
     * @param msgIds  需要删除的邮件MsgId和UID的集合
     * @return 删除成功的MsgId集合。
     * method return : 
     * 1. 返回删除成功的MsgId集合。  <br/>
     */
    public static List<String> deleteMailInPages(Account account, String folderName, List<Pair<String, Long>> msgIds)
    {
    	// Deletion is delegated to PagedFetchAction with the shared page size, and its collectAll
    	// result is returned unchanged.
    	PagedFetchAction action = new PagedFetchAction(msgIds, pageSize, account, account, folderName);
		return action.collectAll();
    }
    
    static List<String> deleteMail(Account account, String folderName, List<Pair<String, Long>> msgIdUidPairs, ImapConnection connection) throws IOException, ImapException
    {
    	AppLogger.logTagged(LogTag.IMAP_BASIC, "ImapMailServerAccess.deleteMail(...) method invoked.");
    	boolean conInit = false;
    	try
		{
    		if (null == connection)
    		{
	    		connection = ImapCommands.connect(account, LogTag.IMAP_BASIC);
	            conInit = true;
    		}
    		
            List<ImapResponse> imapResponses = ImapCommands.selectFolder(connection, FolderNameEncoder.encode(folderName));
            int exists = ImapCommands.countExists(imapResponses);
            if (0 == exists)
            {
            	return new ArrayList<String>();
            }
            
            List<Pair<String, Long>> validatedMsgIdUidPairs = getValidatedMsgIdUidPairs(msgIdUidPairs, connection, exists, LogTag.IMAP_BASIC);
            if (validatedMsgIdUidPairs.isEmpty())
            {
            	return new ArrayList<String>();
            }
            
            // \Deleted is stored first and EXPUNGE follows. EXPUNGE permanently removes every
            // message in the selected folder carrying \Deleted, including any flagged before this
            // call, not only the validated UIDs.
            ImapCommands.setMessageFlags(connection, toUidArray(validatedMsgIdUidPairs), new MessageFlag[]{MessageFlag.DELETED}, true);
            ImapCommands.expunge(connection);
            return extractMsgIds(validatedMsgIdUidPairs);
		}
		catch (AlertException ae)
		{
			AppLogger.logTagged(LogTag.IMAP_BASIC, CodecUtils.stackTraceToString(ae));
			return new ArrayList<String>();
		}
		catch (IOException ioe)
		{
			AppLogger.logTagged(LogTag.IMAP_BASIC, CodecUtils.stackTraceToString(ioe));
			throw ioe;
		}
		catch (ImapException ie)
		{
			AppLogger.logTagged(LogTag.IMAP_BASIC, CodecUtils.stackTraceToString(ie));
			throw ie;
		}
		finally 
		{
			if ((null != connection) && conInit)
			{
				connection.closeReader();
				connection.close();
			}
		}
    }

    /**
     * <p>功能描述：复制邮件。</p>
     * @param sourceAccount 邮箱账户信息
     * @param sourceFolder  要复制的邮件所属的源文件夹
     * @param msgIdUidPairs 要复制的邮件msgId对uid的集合
     * @param destinationFolder 目标文件夹
     * @return 复制成功的MsgId集合。
     * method return : 
     * 1. 返回复制成功的MsgId集合。  <br/>
     */
    public static List<String> copyMailInPages(Account sourceAccount, MailFolder sourceFolder, List<Pair<String, Long>> msgIdUidPairs, MailFolder destinationFolder)
    {
    	// Copy pages are fixed at 100 pairs rather than the shared pageSize field.
    	PagedPairAction action = new PagedPairAction(msgIdUidPairs, 100, sourceAccount, sourceAccount, sourceFolder, destinationFolder);
    	return action.collectAll();
    }
    
    static List<String> copyMail(Account account, MailFolder sourceFolder, List<Pair<String, Long>> msgIdUidPairs, MailFolder destinationFolder, ImapConnection connection) throws IOException, ImapException
    {
    	AppLogger.logTagged(LogTag.IMAP_BASIC, "ImapMailServerAccess.copyMail(...) method invoked.");
    	boolean conInit = false;
        try
		{
            if (null == connection)
            {
            	connection = ImapCommands.connect(account, LogTag.IMAP_BASIC); 
                conInit = true;
            }
            
            // The destination is selected first, being created if necessary, so that it exists
            // before COPY. If the helper returns a second connection, that connection replaces the
            // current one for all remaining commands.
            String destMailBoxEncodedNameUfT = FolderNameEncoder.encode(destinationFolder.getServerName());
            Pair<List<ImapResponse>, ImapConnection> resturnObject = ImapCommands.selectFolderCreatingIfNecessary(account, connection, 
            		destMailBoxEncodedNameUfT, destinationFolder.getServerName(), destinationFolder.getFolderType(), LogTag.IMAP_BASIC);
            
            if (null != resturnObject.second)
            {
            	connection = resturnObject.second;
            }
            
            // The source is selected last because UID COPY acts on the currently selected folder
            // and its EXISTS count feeds validation. Reversing the order would make the UIDs refer
            // to the destination.
            String sourceFolderEncodedNameUfT = FolderNameEncoder.encode(sourceFolder.getServerName());
            List<ImapResponse> imapResponses = ImapCommands.selectFolder(connection, sourceFolderEncodedNameUfT);
            int exists = ImapCommands.countExists(imapResponses);
            if (0 == exists)
            {
            	return new ArrayList<String>();
            }
            
            List<Pair<String, Long>> validatedMsgIdUidPairs = getValidatedMsgIdUidPairs(msgIdUidPairs, connection, exists, LogTag.IMAP_BASIC);
            if (validatedMsgIdUidPairs.isEmpty())
            {
            	return new ArrayList<String>();
            }
            
            // COPY leaves the originals in the source folder. The validated msgIds are returned as
            // the copied ones.
            ImapCommands.copyMessages(connection, toUidArray(validatedMsgIdUidPairs), destMailBoxEncodedNameUfT);
            return extractMsgIds(validatedMsgIdUidPairs);
		}
		catch (AlertException ae)
		{
			AppLogger.logTagged(LogTag.IMAP_BASIC, CodecUtils.stackTraceToString(ae));
			return new ArrayList<String>();
		}
		catch (IOException ioe)
		{
			AppLogger.logTagged(LogTag.IMAP_BASIC, CodecUtils.stackTraceToString(ioe));
			throw ioe;
		}
		catch (ImapException ie)
		{
			AppLogger.logTagged(LogTag.IMAP_BASIC, CodecUtils.stackTraceToString(ie));
			throw ie;
		}
		finally 
		{
			if ((null != connection) && conInit)
			{
				connection.closeReader();
				connection.close();
			}
		}
    }
    
    
    /**
     * <p>功能描述：追加邮件，目标文件夹中已存在相同MsgId的邮件时不追加。</p>
     * 
     * @param accountSetting 服务器账户
     * @param destinationFolder  追加邮件的目标文件夹
     * @param undownloadedMsgId  邮件MsgId
     * @param unread 邮件未读标识
     * @param flagged 邮件星标标识
     * @param attachmentFileList 邮件附件列表
     * @param attachmentPathMap 附件对应的文件路径
     */
    public static void appendMessageIfNotExisted(Account accountSetting, MailFolder destinationFolder, String undownloadedMsgId, String mailSubject, 
    		MailRelativeType mailRelativeType, boolean unread, boolean flagged, List<MailAddress> mailFromHeader, List<MailAddress> mailToHeader, List<MailAddress> mailCcHeader, List<MailAddress> mailBccHeader,
    		long rfc822CompliantDate, String mailBodyText, String mailHtmlText, String mailCharset, boolean hasAttachment, List<MessageInfo> attachmentFileList, Map<Integer, String> attachmentPathMap,
    		List<MailAddress> mailReplyHeader, List<MailAddress> mailSenderHeader, List<MailAddress> mailReceiptHeader, long originalDate, String mailEncoding, String tagString, String priorityStr, String securityFlag,
    		List<String> tocidList) throws IOException, ImapException
    {
    	AppLogger.logTagged(LogTag.IMAP_APPEND, "ImapMailServerAccess.appendMessageIfNotExisted(...) method invoked.");
    	
    	// The limit is looked up by receive server address and checked twice before any connection
    	// is made. The first check is the total on-disk size of the attachment files, the second
    	// the measured size of the whole message; either overrun throws ImapException 2021.
    	long maxSize = MailSizeLimits.getImapSizeLimit(accountSetting.getReceiveServerAddr());
		if (attachmentFileList != null && attachmentPathMap != null) {
			long size = 0;
			// Each attachment's path is looked up by its id in the mail. A missing or empty path
			// throws IllegalArgumentException, and a file that does not exist or cannot be read
			// throws AttachmentFileException. Example: three 4 MB files give 12 MB compared with
			// maxSize.
			for (MessageInfo fileWithSize : attachmentFileList) {
				final String attPath = attachmentPathMap
						.get(fileWithSize.getIdInMail());
				if (TextUtils.isEmpty(attPath))
					throw new IllegalArgumentException("Cannot find path of attachment " + fileWithSize.getFileName() + " from filePathMap");
				File file = new File(attPath);
				boolean flag2 = file.exists();
				boolean flag3 = file.canRead();
				if (!flag2 || !flag3) {
					throw new AttachmentFileException("File " + fileWithSize.getFileName() + " is not existed or file read permission denied");
				}
				size += file.length();
			}
			if (size > maxSize) {
				AppLogger.logTagged(LogTag.IMAP_APPEND, "maxSize is " + maxSize + ", size of attachments is " + size + ". It's over size.");
				throw new ImapException(
						2021,
						"The message is over size. Max output message size of  "
								+ accountSetting.getReceiveServerAddr()
								+ " is " + maxSize
								+ ", size of attachments is " + size);
			}
		}
		
		// The measured length is later announced as the APPEND literal size, so it must come from
		// the same arguments that MessageAppender writes.
		long msgSize = MessageOutputUtil.measureMessageLength(
				mailRelativeType, mailSubject, mailFromHeader, mailToHeader,
				mailCcHeader, rfc822CompliantDate, mailBodyText, mailHtmlText,
				mailCharset, hasAttachment, attachmentFileList,
				attachmentPathMap, mailReplyHeader, mailSenderHeader,
				mailReceiptHeader, originalDate, mailEncoding, tagString,
				priorityStr, securityFlag, tocidList, LogTag.IMAP_APPEND);
		
		if (msgSize > maxSize) {
			AppLogger.logTagged(LogTag.IMAP_APPEND, "maxSize is " + maxSize + ", size of this message is " + msgSize + ". It's over size.");
			throw new ImapException(
					2021,
					"The message is over size. Max output message size of  "
							+ accountSetting.getReceiveServerAddr()
							+ " is " + maxSize
							+ ", size of this message is " + msgSize);
		}
		
    	ImapConnection connection = null;
    	try
    	{
    		// Connecting happens only after both size checks pass, so an oversized message never
    		// reaches the server.
    		connection = ImapCommands.connect(accountSetting, LogTag.IMAP_APPEND);
    		String destMailBoxEncodedNameUfT = FolderNameEncoder.encode(destinationFolder.getServerName());
            Pair<List<ImapResponse>, ImapConnection> result = ImapCommands.selectFolderCreatingIfNecessary(accountSetting, connection, 
            		destMailBoxEncodedNameUfT, destinationFolder.getServerName(), destinationFolder.getFolderType(), LogTag.IMAP_APPEND);
            
            List<ImapResponse> imapResponses = result.first;
            // A replacement connection from selectFolderCreatingIfNecessary is adopted, and
            // finally closes whichever connection is current.
            if (null != result.second)
            {
            	connection = result.second;
            }
            
            int exists = ImapCommands.countExists(imapResponses);
            boolean needAppend = true;
            // Duplicate detection runs only when the folder is non-empty. Any UID found for
            // undownloadedMsgId suppresses the append, while an empty folder always receives the
            // message.
            if (0 != exists)
            {
            	List<String> msgIdsToMatch = new ArrayList<String>();
            	msgIdsToMatch.add(undownloadedMsgId);
            	List<Pair<String, Long>> appendedMessageUids = ImapCommands.findMatchingUidsInRange(connection, msgIdsToMatch, 100, 100, exists, LogTag.IMAP_APPEND);
            	if (!appendedMessageUids.isEmpty())
            	{
            		needAppend = false;
            	}
            }
            
            if (needAppend)
            {
            	appendMessage(connection, destinationFolder.getServerName(), unread, flagged, mailSubject, mailRelativeType, mailFromHeader, mailToHeader, mailCcHeader, mailBccHeader, rfc822CompliantDate, 
            			mailBodyText, mailHtmlText, mailCharset, hasAttachment, attachmentFileList, attachmentPathMap, mailReplyHeader, mailSenderHeader, mailReceiptHeader, originalDate,
            			mailEncoding, tagString, priorityStr, securityFlag, tocidList,
            			msgSize);
            }
    	}
		catch (IOException ioe)
		{
			AppLogger.logTagged(LogTag.IMAP_APPEND, CodecUtils.stackTraceToString(ioe));
			throw ioe;
		}
		catch (ImapException ie)
		{
			AppLogger.logTagged(LogTag.IMAP_APPEND, CodecUtils.stackTraceToString(ie));
			throw ie;
		}
		finally 
		{
			if (null != connection)
			{
				connection.closeReader();
	    		connection.close();
			}
		}
    }
    
    private static void appendMessage(ImapConnection connection, String destinationMailbox, boolean unread, boolean flagged, String mailSubject, MailRelativeType mailRelativeType,
    		List<MailAddress> mailFromHeader, List<MailAddress> mailToHeader, List<MailAddress> mailCcHeader, List<MailAddress> mailBccHeader, long rfc822CompliantDate, 
    		String mailBodyText, String mailHtmlText, String mailCharset, boolean hasAttachment, List<MessageInfo> attachmentFileList, Map<Integer, String> attachmentPathMap,
    		List<MailAddress> mailReplyHeader, List<MailAddress> mailSenderHeader, List<MailAddress> mailReceiptHeader, long originalDate, String mailEncoding, String tagString, String priorityStr, String securityFlag,
    		List<String> tocidList, long messageSize)
    		throws IOException, ImapException
    {
    	StringBuilder stringBuilder;
    	stringBuilder = new StringBuilder();
    	// Flag text: a read message adds "\SEEN " and a flagged one adds "\FLAGGED", and the
    	// result is trimmed. Example: read and flagged gives "(\SEEN \FLAGGED)", read only gives
    	// "(\SEEN)", and unread unflagged gives "()".
    	if (!unread)
    	{
    		stringBuilder.append("\\SEEN" + " ");
    	}
    	if (flagged)
    	{
    		stringBuilder.append("\\FLAGGED");
    	}

		// APPEND sends the encoded mailbox, the flag list and a {n} literal where n is
		// messageSize, so the server expects exactly that many octets from MessageAppender.
		// Locale.US keeps the number in ASCII digits.
		connection.executeCommandWithData(String.format(Locale.US, "APPEND \"%s\" (%s) {%d}", FolderNameEncoder.encode(destinationMailbox), stringBuilder.toString().trim(),messageSize),
			new MessageAppender(
				mailRelativeType,
				mailSubject,
				mailFromHeader,
				mailToHeader,
				mailCcHeader,
				rfc822CompliantDate,
				mailBodyText,
				mailHtmlText,
				mailCharset,
				hasAttachment,
				attachmentFileList,
				attachmentPathMap,
				mailReplyHeader,
				mailSenderHeader,
				mailReceiptHeader,
				originalDate,
				mailEncoding,
				tagString,
				priorityStr,
				securityFlag,
				tocidList
            )
		);
    }
    
    private static List<Pair<String, Long>> getValidatedMsgIdUidPairs(List<Pair<String, Long>> msgIdUidPairs, ImapConnection connection, int exists, LogTag tag) throws IOException, ImapException
    {
    	AppLogger.logTagged(tag, "ImapMailServerAccess.getValidatedMsgIdUidPairs(...) method invoked.");
    	// Only pairs with a real UID (not -1) are fetched. Pairs carrying only a msgId are never
    	// fetched, so they cannot appear in the result.
    	Pair<List<Long>, List<String>> result = splitMsgIdUidPairs(msgIdUidPairs);
    	// ENVELOPE is added to the fetch when dateChecker reports abnormal fetch dates for a
    	// folder of this size. The envelope date is then handed to getMessageId.
    	boolean fetchEnvelope = connection.dateChecker.isFetchDateAbnormally(exists, tag);
    	List<ImapResponse> fetchMsgIdUidPairResponses = getFetchMsgIdUidPairResponses(result.first, connection, fetchEnvelope, tag);
    	List<Pair<String, Long>> validatedMsgIdUidPairs = new ArrayList<Pair<String, Long>>();
    	for (ImapResponse fetchMsgIdUidPairResponse : fetchMsgIdUidPairResponses)
    	{
    		if (!fetchMsgIdUidPairResponse.isStringAt(1, "FETCH"))
    		{
    			continue;
    		}
    		
    		ImapResponseItem fetchMsgIdUidPairProperties = fetchMsgIdUidPairResponse.getList(2);
            long uid = fetchMsgIdUidPairProperties.getKeyedValue("UID").asLong();
            InputStream headerText = fetchMsgIdUidPairProperties.getKeyedValue("BODY", true).getContent();
            Header headers = MessageHeaderUtils.parseMimeMessage(headerText);
            // The Message-ID is derived from the parsed headers, the envelope date and the host.
            // An empty result means the message cannot be matched and is skipped.
            String msgId = MessageHeaderUtils.getMessageId(headers, ImapCommands.getEnvelopeDate(fetchMsgIdUidPairResponse), connection.getHost());
            if (TextUtils.isEmpty(msgId))
            {
            	continue;
            }
            
            // A fetched message is kept only if a requested pair has both the same msgId and the
            // same UID. The first match adds one pair, so each response contributes at most once
            // and the result follows server FETCH order; the UID comparison unboxes Long, so a
            // null UID throws.
            for (Pair<String, Long> msgIdUidPair : msgIdUidPairs)
            {
            	if (msgIdUidPair.first.equals(msgId) && msgIdUidPair.second == uid)
            	{
            		validatedMsgIdUidPairs.add(new Pair<String, Long>(msgId, uid));
            		break;
            	}
            }
    	}
    	
    	return validatedMsgIdUidPairs;
    }
    
    private static List<ImapResponse> getFetchMsgIdUidPairResponses(List<Long> uids, ImapConnection connection, boolean fetchEnvelope, LogTag tag) throws IOException, ImapException
    {
    	AppLogger.logTagged(tag, "ImapMailServerAccess.getFetchMsgIdUidPairResponses(...) method invoked.");
    	// A null or empty UID list returns an empty list without sending FETCH.
    	if (null != uids && !uids.isEmpty())
        {
        	// ENVELOPE is prepended to the standard UID header items only when fetchEnvelope is
        	// set.
        	String[] imapCrabItems = fetchEnvelope ? ImapCommands.prependToArray(ImapCommands.UID_HEADER_ITEMS, "ENVELOPE") : ImapCommands.UID_HEADER_ITEMS;
            return ImapCommands.fetchByUids(LogTag.IMAP_BASIC, connection, uids, imapCrabItems);
        }
        
        return new ArrayList<ImapResponse>();
    }
    
    private static Pair<List<Long>, List<String>> splitMsgIdUidPairs(List<Pair<String, Long>> msgIdUidPairs)
    {
    	List<Long> uids = new ArrayList<Long>();
    	List<String> msgIds = new ArrayList<String>();
    	Pair<List<Long>, List<String>> result;
    	if (msgIdUidPairs.isEmpty())
    	{
    		result = Pair.create(uids, msgIds);
    	}
    	else
    	{
    		for (Pair<String, Long> msgIdUidPair : msgIdUidPairs)
    		{
    			// -1 marks a pair with no known UID. Example: ("<a@x>", 17) adds 17 to uids, while
    			// ("<b@x>", -1) adds "<b@x>" to msgIds.
    			if (msgIdUidPair.second != -1)
    			{
    				uids.add(msgIdUidPair.second);
    			}
    			else
    			{
    				msgIds.add(msgIdUidPair.first);
    			}
            }
    		
    		result = Pair.create(uids, msgIds);
    	}
    	
    	return result;
    }
    
    private static long[] toUidArray(List<Pair<String, Long>> msgIdUidPairs)
    {
    	long[] uids;
    	if (msgIdUidPairs.isEmpty())
    	{
    		uids = new long[0];
    	}
    	else
    	{
    		int size = msgIdUidPairs.size();
    		uids = new long[size];
    		for (int index = 0; index < size; index++)
        	{
				// UIDs are copied in list order; an empty list yields a zero-length array.
				uids[index] = msgIdUidPairs.get(index).second;
            }
    	}
    	
    	return uids;
    }
    
    private static List<String> extractMsgIds(List<Pair<String, Long>> msgIdUidPairs)
    {
    	List<String> result = new ArrayList<String>();
    	for (Pair<String, Long> msgIdUidPair : msgIdUidPairs)
    	{
			// msgIds keep the pairs' order, and duplicates are kept.
			result.add(msgIdUidPair.first);
        }
    	
    	return result;
    }

    /**
     * <p>功能描述：获取文件夹结构。</p>
     * 
     * @param accountSetting  邮箱账户设置信息
     * @return 文件夹结构List
     * @throws ImapException 
     */
	public static List<FolderLocator> getFolderList(Account accountSetting)
			throws IOException, ImapException {
		// Passing a null connection makes getFolderListInternal open and close its own connection.
		return getFolderListInternal(accountSetting, null, LogTag.IMAP_BASIC);
	}
	
	private static List<FolderLocator> getFolderListInternal(Account accountSetting, ImapConnection connection, LogTag logTag) throws IOException, ImapException
	{
		AppLogger.logTagged(logTag, "ImapMailServerAccess.getFolderListInternal(...) method invoked.");
        List<FolderLocator> folders;
        boolean conInit = false;
        try
		{
	        if (null == connection)
	        {
	        	connection = ImapCommands.connect(accountSetting, logTag);
	        	conInit = true;
	        }
	        
	        connection.hasCapability("XLIST");
	        String listCrabRef = "";
	        String listCrabMbox = "*";
	        
	        // LIST with an empty reference and "*" requests every mailbox at any depth.
	        List<ImapResponse> listResponses = ImapCommands.listFolders(connection, listCrabRef, listCrabMbox, false);
	        folders = new ArrayList<FolderLocator>();
	        for (ImapResponse imapResponse : listResponses)
	        {
	            // Response layout as read here: index 0 is "LIST", 1 the attribute list, 2 the
	            // value passed as the second FolderLocator argument (read back later via
	            // getSeparator), and 3 the encoded name. Entries with a NIL name or the \NoSelect
	            // attribute are skipped.
	            if (!imapResponse.isStringAt(0, "LIST"))
	            {
	                continue;
	            }
	            
	            FieldValue flags = imapResponse.getStringAt(3);
	            if (flags.isNil())
	            {
	            	continue;
	            }
	            
	            ImapResponseItem imapResponseItem = imapResponse.getList(1);
	            if (imapResponseItem.containsValue("\\NoSelect"))
	            {
	            	continue;
	            }
	            
	            String encodedName = flags.getString();
	            String localName = FolderNameEncoder.decode(encodedName);
	    		String remotePath = imapResponse.getStringAt(2).getString();
	            FolderLocator folder = null;
	            // Attributes are tested in a fixed order and the first hit wins; for example, a
	            // folder with both \Sent and \Archive becomes SENT. A folder with none of these
	            // attributes becomes NORMAL and is left to the name mapping.
	            if (imapResponseItem.containsValue("\\Inbox"))
	            {
	            	folder = new FolderLocator(localName, remotePath, FolderType.INBOX);
	            }
	            else if (imapResponseItem.containsValue("\\Sent"))
	            {
	            	folder = new FolderLocator(localName, remotePath, FolderType.SENT);
	            }
	            else if (imapResponseItem.containsValue("\\Spam"))
	            {
	            	folder = new FolderLocator(localName, remotePath, FolderType.SPAM);
	            }
	            else if (imapResponseItem.containsValue("\\Trash"))
	            {
	            	folder = new FolderLocator(localName, remotePath, FolderType.TRASH);
	            }
	            else if (imapResponseItem.containsValue("\\Drafts"))
	            {
	            	folder = new FolderLocator(localName, remotePath, FolderType.DRAFT);
	            }
	            else if (imapResponseItem.containsValue("\\Archive"))
	            {
	            	folder = new FolderLocator(localName, remotePath, FolderType.ARCHIVE);
	            }
	            else
	            {
	            	folder = new FolderLocator(localName, remotePath, FolderType.NORMAL);
	            }

	            folders.add(folder);
	        }
	        
	        // Special folders not found by attributes are resolved afterwards; this step can throw
	        // when no inbox is found.
	        assignSpecialFolders(folders, accountSetting);
        }
        catch (IOException e)
        {
        	AppLogger.logTagged(logTag, CodecUtils.stackTraceToString(e));
        	throw e;
        }
        catch (ImapException e)
        {
        	AppLogger.logTagged(logTag, CodecUtils.stackTraceToString(e));
        	throw e;
        }
        finally 
		{
			if ((null != connection) && conInit)
			{
				connection.closeReader();
				connection.close();
			}
		}
    	return folders;
	}
	
	private static void assignSpecialFolders(List<FolderLocator> folders, Account accountSetting) throws SmtpProtocolException
	{
		// targets starts as a copy of nonNormalFolders, so removing found types does not alter the
		// configuration. Types already found by attributes are removed first, and if none remain
		// the list is left as is.
		EnumSet<FolderType> targets = EnumSet.copyOf(MailConfig.nonNormalFolders);
		removeFoundFolderTypes(folders, targets);
		if (targets.isEmpty())
		{
			return;
		}
		
		// The provider configuration is chosen by receive server address, and only NORMAL folders
		// are candidates for retyping.
		ProviderFolderConfig providerFolderConfig = FolderMappingRegistry.getInstance().getConfigForServer(accountSetting.getReceiveServerAddr());
		for (ListIterator<FolderLocator> iterator = folders.listIterator(); iterator.hasNext();)
		{
			FolderLocator folder = iterator.next();
			if (!folder.getFolderType().equals(FolderType.NORMAL))
			{
				continue;
			}
			
			// 按服务商配置的文件夹名识别特殊文件夹，每个文件夹只匹配第一个类型
			for (Iterator<FolderType> typesIterator = targets.iterator(); typesIterator.hasNext();)
			{
				FolderType type = typesIterator.next();
				// Names are compared case-insensitively. On a match the folder is replaced with a
				// locator of that type, and the type is removed so no second folder claims it;
				// EnumSet iterates in enum declaration order, so if configured names coincide the
				// earlier-declared type wins.
				if (providerFolderConfig.getFolderName(type).equalsIgnoreCase(folder.getServerName()))
				{
					iterator.set(new FolderLocator(folder.getServerName(), folder.getSeparator(), type));
					typesIterator.remove();
					if (targets.isEmpty())
					{
						return;
					}
					break;
				}
			}
		}
		
		// If INBOX is still unresolved after both passes, SmtpProtocolException 2005 is thrown
		// instead of returning a list.
		if (targets.contains(FolderType.INBOX))
		{
			throw new SmtpProtocolException(2005, "INBOX Not Found");
		}
		
		// Each other unresolved type that is in syncFolders gets a placeholder locator, named by
		// the provider configuration with a null second argument, appended at the end. Unresolved
		// types outside syncFolders are left out.
		for (FolderType type : targets)
		{
			if (MailConfig.syncFolders.contains(type))
			{
				folders.add(new FolderLocator(providerFolderConfig.getFolderName(type), null, type));
			}
		}
	}
	
	private static void removeFoundFolderTypes(List<FolderLocator> folders, EnumSet<FolderType> targets)
    {
		for (FolderLocator folder : folders)
		{
			// Each folder type seen is removed from targets, types not in targets are ignored, and
			// the scan stops early once targets is empty.
			if (!targets.contains(folder.getFolderType()))
			{
				continue;
			}
			
			targets.remove(folder.getFolderType());
			if (targets.isEmpty())
			{
				break;
			}
		}
    }
}
