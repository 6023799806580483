/*
 * Shows outgoing mail as notifications: an ongoing progress notification while a message is
 * sending, and a dismissible one when sending fails. The singleton attaches a send listener to
 * each account's mail cache. syncNotifications diffs the current account ids against the previous
 * set, and when an account is gone it detaches the listener and cancels that account's
 * notifications. Sending notifications take ids from a rolling range of 1000000 to 1000100, kept
 * per message key together with a first-seen timestamp. Failed ones all use id 1000101 and are
 * told apart by tag. Sending notifications are posted by the notify service, which
 * startNotifyService restarts so it rebuilds them from the outboxes.
 */
package com.syvafen.mail.helper;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.syvafen.mail.R;
import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.receiver.NotificationActionReceiver;
import com.syvafen.mail.util.NetworkMonitor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import account.AccountChangeListener;
import account.AccountManager;
import account.AccountMailCache;
import account.FolderCache;
import account.MessageListener;
import app.config.MailConfig;
import app.mail.model.Account;
import app.mail.model.MailFolder;
import app.mail.model.MessageHeader;

public final class MailSendingStateNotifyHelper {

	final AccountManager accountManager;

	final NotificationManager notificationManager;

	/**
	 * Accounts whose mail cache currently has sendListener attached; syncNotifications replaces
	 * the whole set.
	 */
	private Set<Long> notifiedAccountIds;

	/**
	 * Maps the key "<accountId>_;;_<msgId>" to the id of that message's sending notification.
	 */
	final Map<String, Integer> notificationIds;

	/**
	 * Same key format, mapped to the time a message's sending notification was first built, so its
	 * timestamp stays fixed across progress rebuilds.
	 */
	final Map<String, Long> notificationTimes;

	/**
	 * Next id to hand out; it wraps from 1000100 back to 1000000, so 101 ids are used before old
	 * ones come round again.
	 */
	private int nextNotificationId;

	private final AccountChangeListener accountListener;

	private final MessageListener sendListener;

	private static MailSendingStateNotifyHelper instance = null;

	/**
	 * The maps are filled before syncNotifications may run. If accounts are not loaded yet, a
	 * SendingCompleteAdapter is registered instead of syncing now. The folder listener is added in
	 * both cases.
	 */
	@SuppressLint("HandlerLeak")
	private MailSendingStateNotifyHelper() {
		notifiedAccountIds = new HashSet<Long>();
		notificationIds = new HashMap<String, Integer>();
		notificationTimes = new HashMap<String, Long>();
		nextNotificationId = 1000000;
		accountListener = new SendingNotifyAdapter(this);
		sendListener = new SendingStateListener(this);
		accountManager = AccountManager.getInstance();
		notificationManager = (NotificationManager) LightMailApplication
				.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		if (accountManager.isLoaded()) {
			syncNotifications();
		} else {
			SendingCompleteAdapter completeAdapter = new SendingCompleteAdapter(this);
			accountManager.addAccountListener(completeAdapter);
		}
		accountManager.addFolderListener(accountListener);
	}

	/**
	 * Cancels every id in the sending range 1000000 to 1000100 inclusive, then restarts the
	 * service so mail still in an outbox gets its notification back. Failed notifications, posted
	 * with a tag and id 1000101, are not touched.
	 */
	public void cancelAll() {
		for (int i = 1000000; i <= 1000100; ++i) {
			notificationManager.cancel(i);
		}
		startNotifyService();
	}
	
	public static synchronized MailSendingStateNotifyHelper getInstance() {
		if (instance == null) {
			instance = new MailSendingStateNotifyHelper();
		}
		return instance;
	}
	
	/**
	 * Cancels only this message's failed notification, matched by its account/message tag and the
	 * fixed id 1000101.
	 */
	public void cancelNotification(long accountId, final String msgId) {
		String key = buildNotificationKey(accountId, msgId);
		notificationManager.cancel(key, 1000101);
	}

	/**
	 * Posting under the same tag replaces an earlier failure notification for the same message.
	 */
	public void showNotification(final MessageHeader sendingHeader, int errCode) {
		Pair<String, Notification> np = buildFailedNotification(sendingHeader, errCode);
		notificationManager.notify(np.first, 1000101, np.second);
	}

	/**
	 * Diffs the current account ids against those seen last time. Example: with {1, 2} seen and
	 * {2, 3} current, account 3 gets the send listener. After removeAll only {1} is left, so
	 * account 1 loses the listener, its sending notifications are cancelled and its timestamps
	 * dropped. Finally the seen set becomes {2, 3}.
	 */
	final void syncNotifications() {
		Set<Long> ids = new HashSet<Long>();
		List<Account> accounts = accountManager.getAccounts();
		for (final Account a : accounts) {
			ids.add(a.getAccountId());
		}
		Set<Long> added = new HashSet<Long>();
		for (final Long id : ids) {
			if (!notifiedAccountIds.contains(id)) {
				added.add(id);
			}
		}
		for (final Long id : added) {
			AccountMailCache cache = AccountMailCache.forAccount(id.longValue());
			cache.addSendListener(sendListener);
		}
		// Leaves only accounts that were seen before and no longer exist.
		notifiedAccountIds.removeAll(ids);
		for (final Long id : notifiedAccountIds) {
			long accountId = id.longValue();
			AccountMailCache cache = AccountMailCache.forAccount(accountId);
			cache.removeSendListener(sendListener);
			final String keyPrefix = buildAccountKeyPrefix(accountId);
			for (Map.Entry<String, Integer> entry : notificationIds.entrySet()) {
				String key = entry.getKey();
				int notificationId = entry.getValue().intValue();
				// The prefix ends in the separator, so account 1's prefix "1_;;_" does not match
				// keys of account 11.
				if (key.startsWith(keyPrefix)) {
					notificationManager.cancel(notificationId);
				}
			}
			final String timeKeyPrefix = buildAccountTimeKeyPrefix(accountId);
			Iterator<Map.Entry<String, Long>> iter = notificationTimes.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Long> entry = iter.next();
				String key = entry.getKey();
				if (key.startsWith(timeKeyPrefix)) {
					iter.remove();
				}
			}
			// Restarted once per removed account, so the service rebuilds from the remaining
			// outboxes.
			startNotifyService();
		}
		notifiedAccountIds = ids;
	}

	/**
	 * Returns the id and an ongoing progress notification for a message being sent. A message
	 * keeps the same id and timestamp on every rebuild, so a caller posting with the returned id
	 * updates one notification. Tapping it opens the account's first default draft folder.
	 */
	final Pair<Integer, Notification> buildSendingNotification(final MessageHeader sendingHeader) {
		String notificationKey = buildSendingKey(sendingHeader);
		Integer notificationId = notificationIds.get(notificationKey);
		if (notificationId == null) {
			// Example: once 1000100 is handed out the counter reaches 1000101, which is past the
			// range, so it resets to 1000000.
			notificationId = nextNotificationId++;
			if (nextNotificationId > 1000100) {
				nextNotificationId = 1000000;
			}
			notificationIds.put(notificationKey, notificationId);
		}
		final Context context = LightMailApplication.getInstance();
		List<MailFolder> draftFolders = FolderCache.getInstance(sendingHeader.getAccountId())
				.getFoldersByType(MailConfig.defaultDraftFolder);
		MailFolder draftFolder = draftFolders.get(0);
		Intent openFolderIntent = NotificationActionReceiver.createFolderIntent(
				sendingHeader.getAccountId(), draftFolder.getRowId());
		PendingIntent pendingOpenFolder = PendingIntent
				.getBroadcast(context, 0, openFolderIntent, 0);

		final String sendingTimeKey = buildSendingTimeKey(sendingHeader);
		Long whenMs = notificationTimes.get(sendingTimeKey);
		if (whenMs == null) {
			whenMs = System.currentTimeMillis();
			notificationTimes.put(sendingTimeKey, whenMs);
		}
		AccountMailCache cache = AccountMailCache.forAccount(sendingHeader.getAccountId());
		// A negative progress, such as -1, is shown as 0 on the 0 to 100 bar.
		int progress = cache.getSendProgress(sendingHeader.getMsgId());
		if (progress < 0) {
			progress = 0;
		}
		final String title;
		final int iconId;
		// A cancelled send keeps its progress bar but switches title and icon.
		if (cache.isSendCancelled(sendingHeader.getMsgId())) {
			title = context.getString(R.string.send_mail_sending_with_cancelling);
			iconId = R.drawable.notification_icon_for_canceling_sending_mail;
		} else {
			title = context.getString(R.string.send_mail_sending);
			iconId = R.drawable.notification_icon_for_sending_mail;
		}
		// Ongoing and not auto-cancelled, so it cannot be swiped away while the message is
		// sending.
		Notification.Builder builder = new Notification.Builder(context);
		builder.setContentText(sendingHeader.getCollapsedSubject())
				.setSmallIcon(iconId)
				.setWhen(whenMs)
				.setContentIntent(pendingOpenFolder)
				.setContentTitle(title).setProgress(100, progress, false)
				.setOngoing(true).setAutoCancel(false);
		return new Pair<Integer, Notification>(notificationId, builder.getNotification());
	}

	/**
	 * Builds a dismissible failure notification keyed by the account/message tag; tapping it opens
	 * the account's first autoSave-type folder. Codes 1005, 1006, 1002, 2022, 2006 and 2007 get
	 * their own strings, and any other code gets send_mail_failed. For 1002 the choice also
	 * depends on NetworkMonitor's availability at build time.
	 */
	Pair<String, Notification> buildFailedNotification(final MessageHeader sendingHeader, int errCode) {
		final String accountKey = buildNotificationKey(sendingHeader.getAccountId(), sendingHeader.getMsgId());
		final String title;
		final Context context = LightMailApplication.getInstance();
		List<MailFolder> draftFolders = FolderCache.getInstance(
				sendingHeader.getAccountId()).getFoldersByType(
				MailConfig.autoSaveFolder);
		MailFolder draftFolder = draftFolders.get(0);
		Intent openFolderIntent = NotificationActionReceiver.createFolderIntent(
				sendingHeader.getAccountId(), draftFolder.getRowId());
		PendingIntent pendingOpenFolder = PendingIntent
				.getBroadcast(context, 0, openFolderIntent, 0);
		switch (errCode) {
		case 1005:
			title = context.getString(R.string.send_mail_failed_attachment_download_stop);
			break;
		case 1006:
			title = context.getString(R.string.send_mail_failed_progress_killed);
			break;
		case 1002:
			if (NetworkMonitor.INSTANCE.isNetworkAvailable()) {
				title = context.getString(R.string.send_mail_failed_network_error);
			} else {
				title = context.getString(R.string.send_mail_failed_no_network);
			}
			break;
		case 2022:
			title = context.getString(R.string.send_mail_failed_too_large);
			break;
		case 2006:
			title = context.getString(R.string.send_mail_failed_server_wrong_result);
			break;
		case 2007:
			title = context.getString(R.string.send_mail_failed_auth_fail);
			break;
		default:
			title = context.getString(R.string.send_mail_failed);
			break;
		}
		Notification.Builder builder = new Notification.Builder(context);
		builder.setContentText(sendingHeader.getCollapsedSubject())
				.setSmallIcon(R.drawable.notification_icon_for_send_failed)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(pendingOpenFolder).setContentTitle(title)
				.setOngoing(false).setAutoCancel(true);
		return new Pair<String, Notification>(accountKey, builder.getNotification());
	}

	/**
	 * Each call sends a start intent, and the service recomputes everything from the outboxes, so
	 * calling this again is how the notifications are refreshed.
	 */
	static void startNotifyService() {
		Context context = LightMailApplication.getInstance();
		Intent serviceIntent = new Intent(context,
				MailSendingStateNotifyHelper$MailSendingStateNotifyService.class);
		context.startService(serviceIntent);
	}
	
	/**
	 * Example: account 7 and message "abc" give "7_;;_abc".
	 */
	private static String buildNotificationKey(long accountId, String msgId) {
		StringBuilder sb = new StringBuilder();
		sb.append(accountId).append("_;;_").append(msgId);
		return sb.toString();
	}

	/**
	 * Gives the same string as buildNotificationKey. Sending and failed notifications stay apart
	 * because a sending one is posted by id only, while a failed one uses this string as tag with
	 * id 1000101.
	 */
	static String buildSendingKey(MessageHeader header) {
		String accountPrefix = buildAccountKeyPrefix(header.getAccountId());
		return accountPrefix + header.getMsgId();
	}
	
	private static String buildAccountKeyPrefix(long accountId) {
		StringBuilder sb = new StringBuilder();
		sb.append(accountId).append("_;;_");
		return sb.toString();
	}

	static String buildSendingTimeKey(MessageHeader header) {
		String accountPrefix = buildAccountTimeKeyPrefix(header.getAccountId());
		return accountPrefix + header.getMsgId();
	}
	
	/**
	 * Same format as buildAccountKeyPrefix; these keys live in the separate notificationTimes map.
	 */
	private static String buildAccountTimeKeyPrefix(long accountId) {
		StringBuilder sb = new StringBuilder();
		sb.append(accountId).append("_;;_");
		return sb.toString();
	}
}
