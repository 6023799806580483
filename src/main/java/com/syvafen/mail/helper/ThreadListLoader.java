/*
 * Builds and filters per-sender groups of mail attachments. loadThreads picks the default account
 * or, if there is none, every account, and gathers their senders from MailContentCache.
 * buildThreads merges the entries by sender address, drops trash and spam attachments, and moves
 * groups whose address belongs to one of those accounts into selfThreads. filterThreads runs a
 * separate pipeline: excludeItems removes chosen attachments, filterItems applies the local-copy,
 * category and keyword filters, and groupByDay can split groups by calendar day. loadThreads
 * writes accountIds, accountManager and selfThreads, and buildThreads reads them, so loadThreads
 * must set them first.
 */
package com.syvafen.mail.helper;

import android.text.TextUtils;

import account.AccountManager;
import account.FolderCache;
import app.attachment2.MailContentCache;
import app.folder.EmailAddressItem;
import app.folder.SameDayEmailAddressItem;
import app.mail.model.Account;
import app.mail.model.AddressEntry;
import app.mail.model.AttachmentInfo;
import app.mail.model.AbstractMessage;
import app.mail.model.FolderType;
import app.mail.model.MailFolder;
import com.syvafen.mail.util.FileType;
import com.syvafen.mail.util.FileUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 联系人附件加载器
 */
public final class ThreadListLoader {
	private AccountManager accountManager = null;
	/**
	 * 用户的帐户ID
	 */
	private List<Long> accountIds = null;

	/**
	 * 用户自己会话
	 */
	private List<EmailAddressItem> selfThreads = null;

	private Comparator<EmailAddressItem> threadComparator = new ThreadComparator();

	public ThreadListLoader() {

	}

	/**
	 * 加载联系人列表
	 * 
	 * @param ignoreTime
	 *            true的情况下，分别对自己的会话和其他联系人排序后再合并
	 * @return 自己的会话在前、其他联系人在后的列表
	 */
	public List<EmailAddressItem> loadThreads(boolean ignoreTime) {
		// Kept on the instance because buildThreads reads both the ids and the manager later in
		// this call.
		accountIds = new ArrayList<Long>();
		accountManager = AccountManager.getInstance();
		Account defaultAccount = accountManager.getDefaultAccount();
		if (null == defaultAccount) {
			// 逐个加入帐户ID
			for (Account account : accountManager.getAccounts()) {
				accountIds.add(account.getAccountId());
			}
		} else {
			accountIds.add(defaultAccount.getAccountId());
		}
		List<AddressEntry> senders = new ArrayList<AddressEntry>();
		for (long accountId : accountIds) {
			senders.addAll(MailContentCache.getInstance(accountId).getSenders());
		}
		List<EmailAddressItem> threads = buildThreads(senders);

		ArrayList<EmailAddressItem> emailAddressList = null;
		// With ignoreTime, each part is sorted newest first before joining, so every own-address
		// group stays ahead of every other group whatever its time.
		if (ignoreTime) {
			Collections.sort(selfThreads, threadComparator);
			Collections.sort(threads, threadComparator);
			emailAddressList = new ArrayList<EmailAddressItem>(
					selfThreads);
			emailAddressList.addAll(threads);
		} else {
			emailAddressList = new ArrayList<EmailAddressItem>(
					selfThreads);
			emailAddressList.addAll(threads);
			Collections.sort(threads, threadComparator);
		}
		return emailAddressList;
	}

	/**
	 * 过滤联系人列表
	 * 
	 * @param contacts
	 *            原始的联系人列表
	 * @param extract
	 *            需要过滤掉的附件集合
	 * @param ignoreTime
	 *            是否忽略时间纬度，true的情况下，所有联系人都归类为一个组，否则按天区分不同的组
	 * @param onlyLocalFile
	 *            是否只获取本地文件，true的情况下，只获取本地文件
	 * @param category
	 *            指定的附件类别，如果非null的情况下，只获取指定的附件列表。
	 * @param keywords
	 *            指定的关键字，如果不为空，则只获取文件名包含该关键字的附件
	 * @return 过滤后的联系人列表
	 */
	public ArrayList<EmailAddressItem> filterThreads(
			List<EmailAddressItem> contacts, Set<AttachmentInfo> extract,
			boolean ignoreTime, boolean onlyLocalFile, FileType category,
			String keywords) {
		contacts = excludeItems(contacts, extract);
		ArrayList<EmailAddressItem> threads = filterItems(contacts,
				onlyLocalFile, category, keywords);

		if (!ignoreTime) {
			threads = groupByDay(threads);
		}

		return threads;
	}

	/**
	 * 查找对应消息的附件
	 * 
	 * @param contacts
	 *            联系人列表
	 * @param mail
	 *            需要查找的消息
	 * @return 消息的附件列表
	 */
	public Set<AttachmentInfo> findMatchingItems(
			List<EmailAddressItem> contacts, AbstractMessage mail) {
		// A null message returns an empty set without scanning the list.
		if (null == mail) {
			return new HashSet<AttachmentInfo>();
		}

		List<AttachmentInfo> result = new ArrayList<AttachmentInfo>();
		for (EmailAddressItem thread : contacts) {
			for (AttachmentInfo item : thread.getAttachments()) {
				// An attachment matches only when account id, folder id and message id all agree;
				// the final HashSet collapses entries that are equal under AttachmentInfo's
				// equality.
				if (item.getAccountId() == mail.getAccountId()
						&& item.getFolderId() == mail.getFolderId()
						&& item.getMsgId().equals(mail.getMsgId())) {
					result.add(item);
				}
			}
		}

		return new HashSet<AttachmentInfo>(result);
	}

	/**
	 * 判定是否是图片占大多数的情况
	 * 
	 * @return true 图片占大部分，或图片和非图片差不多，反之为false
	 */
	public boolean isImageDominant(ArrayList<EmailAddressItem> contacts) {
		List<AttachmentInfo> files = new ArrayList<AttachmentInfo>();
		for (EmailAddressItem contact : contacts) {
			for (AttachmentInfo item : contact.getAttachments()) {
				files.add(item);
			}
		}

		// Earlier positions weigh more, since each file adds (len - i) / 5 + 1. With 12 files,
		// position 0 adds 3, position 7 adds 2 and position 11 adds 1.
		int imgWeight = 0;
		int otherWeight = 0;
		int len = files.size();
		for (int i = 0; i < len; i++) {
			AttachmentInfo item = files.get(i);
			FileType fileType = FileUtil.getFileType(item.getFileName());
			if (fileType.equals(FileType.IMAGE)) {
				imgWeight += (len - i) / 5 + 1;
			} else {
				otherWeight += (len - i) / 5 + 1;
			}
		}

		// Ties favour images, and an empty list returns true because both weights stay zero.
		return otherWeight <= imgWeight;
	}

	/**
	 * getMailDate is read as epoch millis here, and days are compared in the default time zone.
	 */
	private boolean isSameDay(AttachmentInfo a1, AttachmentInfo a2) {
		// One Calendar is reused for both dates, so each date's fields are read before the next
		// setTimeInMillis overwrites them.
		Calendar c = Calendar.getInstance();

		c.setTimeInMillis(a1.getMailDate());
		int day = c.get(Calendar.DAY_OF_MONTH);
		int month = c.get(Calendar.MONTH);
		int year = c.get(Calendar.YEAR);

		c.setTimeInMillis(a2.getMailDate());
		int day2 = c.get(Calendar.DAY_OF_MONTH);
		int month2 = c.get(Calendar.MONTH);
		int year2 = c.get(Calendar.YEAR);

		return day == day2 && month == month2 && year == year2;
	}

	private ArrayList<EmailAddressItem> excludeItems(
			List<EmailAddressItem> list, Set<AttachmentInfo> extract) {
		ArrayList<EmailAddressItem> result = null;
		// With nothing to exclude, the input list itself is returned, so the cast needs the caller
		// to pass an ArrayList.
		if (extract.isEmpty()) {
			result = (ArrayList<EmailAddressItem>) list;
		} else {
			result = new ArrayList<EmailAddressItem>(list.size());
			for (EmailAddressItem thread : list) {
				List<AttachmentInfo> items = thread.getAttachments();
				List<AttachmentInfo> temp = new ArrayList<AttachmentInfo>(
						items.size());
				// Each rebuilt group takes the newest mail date among its remaining attachments,
				// and groups left empty are dropped.
				long time = 0;
				for (AttachmentInfo item : items) {
					if (!extract.contains(item)) {
						temp.add(item);
						time = Math.max(time, item.getMailDate());
					}
				}

				if (!temp.isEmpty()) {
					result.add(new EmailAddressItem(thread.getLocalPart(), thread
							.getDomain(), thread.getDisplayName(), time, temp));
				}
			}
			result.trimToSize();
		}
		return result;
	}

	/**
	 * Expects each group's attachments in time order, as filterItems leaves them newest first, and
	 * at least one attachment per group; three slices per group is only the starting capacity.
	 */
	private ArrayList<EmailAddressItem> groupByDay(
			ArrayList<EmailAddressItem> threads) {
		ArrayList<EmailAddressItem> result = new ArrayList<EmailAddressItem>(
				threads.size() * 3);
		for (EmailAddressItem thread : threads) {
			List<AttachmentInfo> items = thread.getAttachments();
			if (items.size() > 1) {
				int len = items.size();
				// Because the items are in time order, a first and last item on the same day mean
				// the whole group falls on one day and stays a single slice.
				if (isSameDay(items.get(0), items.get(len - 1))) {
					result.add(sliceThread(thread, 0, len));
					continue;
				}

				// A new slice starts whenever an item falls on a different day from the first item
				// of the current slice. For example, days A, A, B, C give slices [0,2), [2,3) and
				// [3,4), and the last slice is added after the loop.
				int headIdx = 0;
				int currIdx = 1;
				while (currIdx < len) {
					if (!isSameDay(items.get(headIdx), items.get(currIdx))) {
						result.add(sliceThread(thread, headIdx, currIdx));
						headIdx = currIdx;
					}
					currIdx++;
				}
				result.add(sliceThread(thread, headIdx, currIdx));
			} else {
				result.add(sliceThread(thread, 0, 1));
			}
		}

		result.trimToSize();
		// Slices are sorted by their own timestamps, so other senders' slices can fall between
		// slices from one sender.
		Collections.sort(result, threadComparator);
		return result;
	}

	private SameDayEmailAddressItem sliceThread(
			EmailAddressItem item, int start, int end) {
		// The slice timestamp is the date of its first item, which is the newest when the list is
		// sorted newest first; the sublist is copied so that sorting it leaves the original group
		// unchanged.
		long time = item.getAttachments().get(start).getMailDate();
		List<AttachmentInfo> list = new ArrayList<AttachmentInfo>(
				item.getAttachments().subList(start, end));
		sortByTimeDesc(list);
		return new SameDayEmailAddressItem(item.getLocalPart(), item.getDomain(),
				item.getDisplayName(), time, list);
	}

	private void sortByTimeDesc(List<AttachmentInfo> items) {
		Collections.sort(items, new AttachmentTimeComparator());
	}

	/**
	 * 按条件过滤附件
	 */
	private ArrayList<EmailAddressItem> filterItems(List<EmailAddressItem> contacts, 
			boolean onlyLocalFile, FileType category, String keywords) {
		ArrayList<EmailAddressItem> result = new ArrayList<EmailAddressItem>(
				contacts.size());

		for (EmailAddressItem thread : contacts) {
			List<AttachmentInfo> items = thread.getAttachments();
			List<AttachmentInfo> temp = new ArrayList<AttachmentInfo>(
					items.size());
			for (AttachmentInfo item : items) {
				// The three filters must all pass: onlyLocalFile keeps only attachments with a
				// cached file entry, and upper-casing both strings makes the keyword test ignore
				// case.
				if (onlyLocalFile && !hasLocalCopy(item)) {
					continue;
				}
				if (category != null && !category.equals(getFileCategory(item))) {
					continue;
				}
				if (!TextUtils.isEmpty(keywords)
						&& !item.getFileName().toUpperCase()
								.contains(keywords.toUpperCase())) {
					continue;
				}
				temp.add(item);
			}

			// groupByDay relies on this newest-first order; unlike in excludeItems, surviving
			// groups keep their original timestamp.
			sortByTimeDesc(temp);
			if (!temp.isEmpty()) {
				result.add(new EmailAddressItem(thread.getLocalPart(), thread
						.getDomain(), thread.getDisplayName(), thread
						.getTimestamp(), temp));
			}
		}

		result.trimToSize();
		Collections.sort(result, threadComparator);
		return result;
	}

	private boolean hasLocalCopy(AttachmentInfo item) {
		MailContentCache mc = MailContentCache.getInstance(item.getAccountId());
		app.attachment2.AttachmentInfo info = mc.getFileInfo(
				item.getMsgId(), item.getIdInMail());
		return null != info;
	}

	private FileType getFileCategory(AttachmentInfo item) {
		return FileUtil.getFileType(item.getFileName());
	}

	/**
	 * 构造会话列表
	 * 
	 * @param senders
	 *            会话参与人列表
	 * @return 会话列表
	 */
	private List<EmailAddressItem> buildThreads(List<AddressEntry> senders) {
		ArrayList<EmailAddressItem> result = null;
		if (null == senders) {
			result = new ArrayList<EmailAddressItem>();
		} else { // 首先，先构建组，
			result = new ArrayList<EmailAddressItem>(senders.size());
			// 最多senders.size()个组
			Map<String, EmailAddressItem> groups = new HashMap<String, EmailAddressItem>(
					senders.size());
			// Attachments whose getFolderId value is in the trash/spam folder id set are dropped.
			Set<Long> exclude = getTrashAndSpamIds(accountIds);
			for (AddressEntry addr : senders) {
				List<AttachmentInfo> items = addr.getItems();
				List<AttachmentInfo> temp = new ArrayList<AttachmentInfo>(
						items.size());
				// The group time is the newest mail date among the kept attachments, and senders
				// whose attachments all sit in trash or spam produce no group.
				long time = 0;
				for (AttachmentInfo item : items) {
					if (!exclude.contains(item.getFolderId())) {
						temp.add(item);
						time = Math.max(time, item.getMailDate());
					}
				}

				if (!temp.isEmpty()) {
					// Entries are keyed by header@tail, so entries with the same address,
					// including ones from different accounts, merge into one group.
					String key = String.format("%s@%s",
							addr.getEmailAddrHeader(), addr.getEmailAddrTail());
					EmailAddressItem contact = groups.get(key);
					if (null == contact) {
						groups.put(
								key,
								new EmailAddressItem(addr.getEmailAddrHeader(), addr
										.getEmailAddrTail(), addr.getDisplayName(),
										time, temp));
					} else {
						groups.put(key, contact.merge(new EmailAddressItem(addr
								.getEmailAddrHeader(), addr.getEmailAddrTail(), addr
								.getDisplayName(), time, temp)));
					}
				}
			}

			// 把自己会话单独提取
			selfThreads = new ArrayList<EmailAddressItem>();
			// 构造自己地址的Set
			Set<String> myAddress = new HashSet<String>(accountIds.size());
			// Builds the same header@tail form for each loaded account; groups whose getAddress
			// value is in this set go to selfThreads, all others to the returned list.
			for (long id : accountIds) {
				Account account = accountManager.getAccountById(id);
				myAddress.add(String.format("%s@%s", account.getEmailAddrHeader(),
						account.getEmailAddrTail()));
			}
			for (String address : groups.keySet()) {
				EmailAddressItem contact = groups.get(address);
				if (myAddress.contains(contact.getAddress())) {
					selfThreads.add(contact);
				} else {
					result.add(contact);
				}
			}
			result.trimToSize();
		}

		return result;
	}

	/**
	 * 获取垃圾文件夹和废纸篓文件夹的FolderID集合
	 * 
	 * @param accountIds
	 *            用户的帐户ID列表
	 * @return 文件夹ID集合
	 */
	private Set<Long> getTrashAndSpamIds(List<Long> accountIds) {
		// Row ids of the trash and spam folders of all given accounts go into one set, so
		// buildThreads checks folder ids against it without regard to account.
		Set<Long> ids = new HashSet<Long>();

		for (long accountId : accountIds) {
			FolderCache cache = FolderCache.getInstance(accountId);
			List<MailFolder> folders = cache.getFoldersByType(FolderType.TRASH);
			for (MailFolder folder : folders) {
				ids.add(folder.getRowId());
			}

			folders = cache.getFoldersByType(FolderType.SPAM);
			for (MailFolder folder : folders) {
				ids.add(folder.getRowId());
			}
		}
		return ids;
	}

	private class ThreadComparator implements Comparator<EmailAddressItem> {
		public int compare(EmailAddressItem lhs, EmailAddressItem rhs) {
			// 按时间倒序，时间相同时按地址排序
			return lhs.getTimestamp() < rhs.getTimestamp() ? 1 : (lhs
					.getTimestamp() > rhs.getTimestamp() ? -1 : lhs.getAddress()
					.compareTo(rhs.getAddress()));
		}
	}

	/**
	 * Orders newest first by getMailDate, with ties broken by file name.
	 */
	private class AttachmentTimeComparator implements Comparator<AttachmentInfo> {
		public int compare(AttachmentInfo lhs, AttachmentInfo rhs) {
			return lhs.getMailDate() < rhs.getMailDate() ? 1 : (lhs
					.getMailDate() > rhs.getMailDate() ? -1 : lhs
					.getFileName().compareTo(rhs.getFileName()));
		}
	}
}
