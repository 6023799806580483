/*
 * Loads one folder's message list from the IMAP server, either as a refresh or as a load-more of
 * older mail, in three SerialTask steps. prepare copies the account, folder, stored messages,
 * every cached header and the thread-id map out of the controller; fetch runs the server call and
 * recomputes thread ids on those copies; onLoaded writes the results back, harvests contacts,
 * posts the outcome and records statistics events. A null from prepare or fetch sends onLoaded
 * down its failure path, where errorCode says why. On every path onLoaded finishes by clearing the
 * folder's pending request and triggering the controller's flush and local refreshes.
 */
package account;

import android.text.TextUtils;

import app.attachment2.MailContentCache;
import app.database.AppSettings;
import app.imap.ImapException;
import app.mail.model.Account;
import app.mail.model.FolderType;
import app.mail.model.ImapMessage;
import app.mail.model.MailAddress;
import app.mail.model.MailFolder;
import app.mail.model.MessageBody;
import app.mail.model.MessageHeader;
import app.mail.model.MessageListPage;
import app.mail.model.RelativeMessage;
import app.mail.parser.ImapMailListRefreshHelper;
import com.syvafen.mail.util.NetworkType;
import com.syvafen.mail.util.PushStatistics;
import com.syvafen.mail.util.SerialTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

class MessageListLoader extends SerialTask {
	
	final AccountMailCache controller;
	
	final boolean refresh;
	final long folderId;
	
	/**
	 * Written by fetch and read by onLoaded; stays 1001 when no exception set it, e.g. when
	 * prepare returned null.
	 */
	private AtomicInteger errorCode = new AtomicInteger(1001);
	
	MessageListLoader(AccountMailCache controller, String tag, boolean refresh, long folderId) {
		super(tag);
		this.controller = controller;
		this.refresh = refresh;
		this.folderId = folderId;
	}
	
	@Override
	public void onResult(Object result) {
		onLoaded((MailboxSnapshot) result);
	}
	
	@Override
	public Object prepareInput() {
		return prepare();
	}
	
	@Override
	public Object doInBackground(Object input) {
		return fetch((AccountSnapshot) input);
	}
	
	public AccountSnapshot prepare() {
		AccountSnapshot result = null;
		do {
			// A load-more with nothing left on the server stops here, and onLoaded then reports it
			// as a successful load of zero mails.
			if (!refresh && !controller.hasMoreOnServer(folderId))
				break;
			Account account = controller.accountManager.getAccountById(controller.accountId);
			MailFolder folder = controller.folderSource.getFolder(folderId);
			if (account == null || folder == null)
				break;
			List<ImapMessage> messages = new ArrayList<ImapMessage>();
			LinkedHashMap<String, ImapMessage> folderMessages = controller.folderMessages.get(folderId);
			if (folderMessages != null)
				messages.addAll(folderMessages.values());
			// Every cached header, gathered in the same order as MessageSnapshotTask.snapshot:
			// bodies, pending sends, all folders, then mail records; the earliest copy of a msgId
			// survives deduplication in fetch.
			List<MessageHeader> boxes2 = new LinkedList<MessageHeader>();
			for (MessageBody item: controller.bodies.values()) {
				if (item != null)
					boxes2.add(item.getHeader());
			}
			for (RelativeMessage item: controller.pendingSends.values()) {
				if (item != null)
					boxes2.add(item.getHeader());
			}
			for (int i = 0; i < controller.folderMessages.size(); i++) {
				LinkedHashMap<String, ImapMessage> items = controller.folderMessages.valueAt(i);
				if (items == null)
					continue;
				for (ImapMessage item: items.values()) {
					if (item != null)
						boxes2.add(item.getHeader());
				}
			}
			for (MailRecord item: controller.mailRecords.values()) {
				if (item != null && item.message != null)
					boxes2.add(item.message);
			}
			// A copy, so fetch computes thread ids without touching controller.threadIds.
			Map<String, Integer> threadIds = new HashMap<String, Integer>(controller.threadIds);
			result = new AccountSnapshot(controller);
			result.accountInfo = account;
			result.store = folder;
			result.messages = messages;
			result.entries = boxes2;
			result.folderMap = threadIds;
		}
		while (false);
		return result;
	}
	
	public MailboxSnapshot fetch(AccountSnapshot input) {
		MailboxSnapshot result = null;
		do {
			if (input == null)
				break;
			Account account = input.accountInfo;
			MailFolder folder = input.store;
			List<ImapMessage> added = new ArrayList<ImapMessage>();
			List<MessageHeader> references = input.entries;
			Map<String, Integer> threadIds = input.folderMap;
			// The helper receives the stored messages last first: stored [a, b, c] goes in as [c,
			// b, a].
			for (ListIterator<ImapMessage> it = input.messages.listIterator(input.messages.size());
					it.hasPrevious();) {
				added.add(it.previous()); // in reverse order
			}
			MessageListPage page = null;
			try {
				// With controller.refreshAll set, the helper refreshes and loads more; otherwise
				// it fetches only new mail.
				if (controller.refreshAll.get()) {
					// Passes 0 as the last argument on a refresh and 20 on a load-more.
					page = ImapMailListRefreshHelper.refreshAllAndLoadMore(account,
							folder, added, refresh ? 0 : 20);
				}
				else {
					page = ImapMailListRefreshHelper.refreshOnlyNew(account, folder, added);
				}
			}
			catch (IOException e) {
				errorCode.set(1002);
			}
			catch (ImapException e) {
				errorCode.set(e.errorCode);
			}
			if (page == null)
				break;
			List<ImapMessage> items = page.getItems();
			int count = page.getNewMailCount();
			boolean flag = page.isHasMore();
			// A missing item list or a negative new-mail count is handled like a server failure.
			if (items == null || count < 0)
				break;
			
			LinkedHashMap<String, ImapMessage> messagesByUid = new LinkedHashMap<String, ImapMessage>();
			// Walking the page backwards reverses its order in messagesByUid; a title seen twice
			// keeps its first position but takes the value from the earlier page item.
			for (ListIterator<ImapMessage> it = items.listIterator(items.size()); it.hasPrevious();) {
				ImapMessage item = it.previous();
				messagesByUid.put(item.getTitle(), item);
				
				// WiFi下自动预加载邮件内容
				if (AppSettings.getInstance().isWifiAutoDownload() &&
						controller.networkType.equals(NetworkType.WIFI)) {
					MailContentCache.getInstance(controller.accountId).loadContent(
							item.getTitle(), true, folderId, item.getFrom());
				}
			}
			
			List<MessageHeader> res = new ArrayList<MessageHeader>();
			for (ImapMessage item: messagesByUid.values()) {
				if (item != null) {
					MessageHeader header = item.getHeader();
					res.add(header);
					// New headers are also appended to the full header list so thread assignment
					// sees them together with all cached ones.
					references.add(header);
				}
			}
			
			Set<String> boxes = new HashSet<String>();
			// Drops repeated msgIds from the page's headers, keeping the first.
			for (Iterator<MessageHeader> it = res.iterator(); it.hasNext();) {
				MessageHeader header = it.next();
				if (boxes.contains(header.getMsgId()))
					it.remove();
				else
					boxes.add(header.getMsgId());
			}
			
			boxes.clear();
			// Cached headers come before the appended new ones, so for a repeated msgId the cached
			// header is the one kept.
			for (Iterator<MessageHeader> it = references.iterator(); it.hasNext();) {
				MessageHeader header = it.next();
				if (boxes.contains(header.getMsgId()))
					it.remove();
				else
					boxes.add(header.getMsgId());
			}
			
			// Thread ids are assigned on the copied map, which onLoaded then installs as
			// controller.threadIds.
			threadIds = AccountMailCache.assignThreadIds(references, threadIds);

			result = new MailboxSnapshot(controller);
			result.messagesByUid = messagesByUid;
			result.count = count;
			result.flag = flag;
			result.entries = res;
			result.folderMap = threadIds;
			// getAnsweredIds becomes keys, which onLoaded turns into reply states.
			result.keys = page.getAnsweredIds();
		}
		while (false);
		return result;
	}
	
	public void onLoaded(MailboxSnapshot result) {
		do {
			Account account;
			int nextCount = 0;
			boolean flag = false;
			// Failure path: a refresh posts the error code through postCountAction; a load-more
			// posts postLoadMoreFailed unless the server has nothing more, which is posted as zero
			// new mails with no more to load.
			if (result == null) {
				if (refresh) {
					controller.postCountAction(folderId, errorCode.get());
					// Each statistics call sits in its own catch-all so a reporting error cannot
					// skip the posts or the cleanup after the loop.
					try {
						HashMap<String, String> info = new HashMap<String, String>();
						Account account2 = controller.accountManager.getAccountById(
								controller.accountId);
						String emailType = (account2 == null ? "Unknown" : account2.getEmailAddrTail());
						info.put("email_type", emailType);
						info.put("error_code", "" + errorCode.get());
						PushStatistics.recordEventWithParams("refresh_single_account_msg_list_fail", info);
					} catch (Throwable e) {
						
					}
				}
				else {
					if (!controller.hasMoreOnServer(folderId)) {
						controller.postFolderAction(folderId, 0, false);
						try {
							HashMap<String, String> info = new HashMap<String, String>();
							Account account2 = controller.accountManager.getAccountById(
									controller.accountId);
							String emailType = (account2 == null ? "Unknown" : account2.getEmailAddrTail());
							info.put("email_type", emailType);
							PushStatistics.recordEventWithParams("loadmore_single_account_msg_list_succ", info);
						} catch (Throwable e) {
							
						}
					}
					else {
						controller.postLoadMoreFailed(folderId, errorCode.get());
						try {
							HashMap<String, String> info = new HashMap<String, String>();
							Account account2 = controller.accountManager.getAccountById(
									controller.accountId);
							String emailType = (account2 == null ? "Unknown" : account2.getEmailAddrTail());
							info.put("email_type", emailType);
							info.put("error_code", "" + errorCode.get());
							PushStatistics.recordEventWithParams("loadmore_single_account_msg_list_fail", info);
						} catch (Throwable e) {
							
						}
					}
				}
				
				break;
			}
			
			// When hasFolder(folderId) is false the fetched list is not stored, but contacts,
			// statistics and notifications still run.
			if (controller.hasFolder(folderId)) {
				// The fetched map replaces the folder's stored list, and hasMore and threadIds
				// take the fetched values, before the follow-up controller calls run.
				controller.folderMessages.put(folderId, result.messagesByUid);
				flag = result.flag;
				nextCount = result.count;
				controller.hasMore.put(folderId, flag);
				controller.threadIds = result.folderMap;
				controller.loadMoreMails(folderId, false, nextCount);
				controller.headerCache.cacheHeaders(result.entries);
				controller.replaceFolderMails(folderId, result.messagesByUid);
				controller.isThreadPending(folderId);
				if (result.keys != null) {
					boolean changed = false;
					for (String key: result.keys) {
						if (!TextUtils.isEmpty(key)) {
							// Each non-empty answered id becomes a reply-state entry keyed by that
							// id with unread false and zero count and time; postReplyChanged fires
							// once if any was added.
							FolderEntry item = new FolderEntry();
							item.name = key;
							item.unread = false;
							item.count = 0;
							item.time = 0;
							controller.replyStates.put(item.name, item);
							changed = true;
						}
					}
					if (changed) {
						controller.postReplyChanged();
					}
				}
			}
			
			// Runs whether or not the folder was stored.
			controller.updateUnreadCounts();
			
			boolean refreshContacts = true;
			MailFolder folder = controller.folderSource.getFolder(folderId);
			if (folder != null) {
				FolderType type = folder.getFolderType();
				// Draft and trash folders add no contacts; a folder the source cannot find still
				// does.
				if (type.equals(FolderType.DRAFT) || type.equals(FolderType.TRASH)) {
					refreshContacts = false;
				}
			}
			
			if (refreshContacts) {
				account = controller.accountManager.getAccountById(controller.accountId);
				
				if (account != null) {
					String emailAddrHeader = account.getEmailAddrHeader();
					String emailAddrTail = account.getEmailAddrTail();
					ContactCache contacts = ContactCache.getInstance(controller.accountId);
					// A message counts only if an address in getFrom matches the account's local
					// part and domain exactly, with case-sensitive equals; its getTo and getCc
					// addresses are then saved as contacts with the message date.
					for (ImapMessage item: result.messagesByUid.values()) {
						if (item == null)
							continue;
						boolean toMe = false;
						List<MailAddress> to = item.getFrom();
						for (Iterator<MailAddress> iter = to.iterator(); iter.hasNext();) {
							MailAddress addr = iter.next();
							if (addr.getLocalPart().equals(emailAddrHeader)
									&& addr.getDomain().equals(emailAddrTail)) {
								toMe = true;
								break;
							}
						}
						if (!toMe)
							continue;
						List<MailAddress> cc = item.getTo();
						for (MailAddress addr: cc) {
							contacts.putContact(
									addr.getLocalPart(), addr.getDomain(), addr.getDisplayName(), item.getDate());
						}
						List<MailAddress> bcc = item.getCc();
						for (MailAddress addr: bcc) {
							contacts.putContact(
									addr.getLocalPart(), addr.getDomain(), addr.getDisplayName(), item.getDate());
						}
					}
				}
			}
			
			if (refresh) {
				// A successful refresh posts the new-mail count and the hasMore flag from the
				// page.
				controller.postRefreshSucceeded(folderId, nextCount, flag);
				try {
					HashMap<String, String> info = new HashMap<String, String>();
					Account account2 = controller.accountManager.getAccountById(
							controller.accountId);
					String emailType = (account2 == null ? "Unknown" : account2.getEmailAddrTail());
					info.put("email_type", emailType);
					PushStatistics.recordEventWithParams("refresh_single_account_msg_list_succ", info);
				} catch (Throwable e) {
					
				}
				try {
					MailFolder mailFolder = controller.folderSource.getFolder(folderId);
					// flag was already passed to postRefreshSucceeded, so reusing it here only
					// decides the push statistics event.
					if (mailFolder != null && mailFolder.isSyncEnabled()) {
						flag = false;
						LinkedHashMap<String, ImapMessage> messages = controller.folderMessages.get(folderId);
						if (messages != null) {
							// 检查最新的 nextCount 封邮件
							ArrayList<ImapMessage> sorted = new ArrayList<ImapMessage>(messages.values());
							// Checks at most the last nextCount entries, from the end. With
							// nextCount 5, the event is recorded if any of the last five reports
							// isUnread.
							for (int i = 0, n = 0, len = sorted.size(); i < len && n < nextCount; i++, n++) {
								ImapMessage item = sorted.get(len - 1 - i);
								if (!item.isUnread()) {
									continue;
								}
								flag = true;
								break;
							}
						}
						
						if (flag) {
							PushStatistics.recordEvent("push_all_refresh_has_new_mail");
						}
					}
					
				} catch (Throwable e) {
					
				}
				
			}
			else {
				// When the folder was not stored, nextCount and flag are still 0 and false here.
				controller.postFolderAction(folderId, nextCount, flag);
				try {
					HashMap<String, String> info = new HashMap<String, String>();
					Account account2 = controller.accountManager.getAccountById(
							controller.accountId);
					String emailType = (account2 == null ? "Unknown" : account2.getEmailAddrTail());
					info.put("email_type", emailType);
					PushStatistics.recordEventWithParams("loadmore_single_account_msg_list_succ", info);
				} catch (Throwable e) {
					
				}
			}
			
			controller.postFolderChanged(folderId);
			controller.postSyncChanged();
		}
		while (false);
		// Runs on every path, failure included, clearing the folder's in-flight refresh or
		// load-more entry.
		if (refresh) {
			controller.refreshRequests.remove(folderId);
		}
		else {
			controller.loadMoreRequests.remove(folderId);
		}
		// Flush and local refreshes follow on every path too.
		controller.scheduleFlush();
		controller.refreshLocalMails();
		controller.refreshOutboxMails();
		controller.refreshReplyStates();
	}
}
