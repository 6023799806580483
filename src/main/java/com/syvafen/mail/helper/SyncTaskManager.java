/*
 * Coordinates account and folder syncing and applies batch message actions. refreshFolders saves
 * complete accounts and waits for their flag updates before signalling completion. startSync waits
 * for accounts to load if needed, then waits for each folder cache that is not loaded yet. When
 * all have reported, it clears the syncing flag and notifies SyncListeners on the main thread. The
 * static message actions group messages by account and folder, so each AccountMailCache gets one
 * call per folder with a set of message ids.
 */
package com.syvafen.mail.helper;

import android.os.Handler;
import android.os.Looper;

import account.AccountManager;
import account.FolderCache;
import account.AccountMailCache;
import app.mail.model.AbstractMessage;
import app.mail.model.Account;
import app.mail.model.MailFolder;
import app.mail.model.MutableAccount;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 同步管理.
 */
public final class SyncTaskManager {

	private final static SyncTaskManager INSTANCE = new SyncTaskManager();

	/**
	 * Plain HashSet with no locking; notifications iterate a copy of it.
	 */
	final Set<SyncListener> listeners = new HashSet<SyncListener>();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Guards against overlapping syncs; startSync sets it, and it is cleared only when no folder
	 * caches remain pending.
	 */
	boolean syncing = false;

	public static SyncTaskManager getInstance() {
		return INSTANCE;
	}

	private SyncTaskManager() {
	}

	public void addListener(SyncListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public void removeListener(SyncListener listener) {
		if (listener != null) {
			listeners.remove(listener);
		}
	}

	/**
	 * Null or incomplete accounts are skipped; the set holds what saveSettings returns, so equal
	 * results collapse into one entry to wait for.
	 */
	public void refreshFolders(List<MutableAccount> accounts,
			CompletionListener callback) {
		AccountManager am = AccountManager.getInstance();

		// the items that need to be updated
		Set<MutableAccount> reqIds = new HashSet<MutableAccount>();
		if (accounts != null) {
			for (MutableAccount item : accounts) {
				if (item != null && item.isComplete()) {
					reqIds.add(am.saveSettings(item));
				}
			}
		}

		// not need to wait for any requests, finish it immediately.
		if (reqIds.isEmpty()) {
			// With nothing to wait for, completion is still posted to the main thread, so it runs
			// after this method returns, as it would when waiting.
			if (callback != null) {
				mainHandler.post(new CompletionRunnable(this, callback));
			}
			return;
		}

		// The listener removes accounts from reqIds as their flag updates arrive, and calls back
		// once the set is empty.
		PendingRequestCallback listener = new PendingRequestCallback(this,
				reqIds, am, callback);
		am.addSyncListener(listener);
	}

	public void startSync() {
		// A call made while a sync is running does nothing and triggers no extra notification.
		if (syncing) {
			return;
		}

		syncing = true;

		AccountManager am = AccountManager.getInstance();
		// Folder caches are examined only after accounts have loaded, through SyncStartCallback.
		if (!am.isLoaded()) {
			am.addAccountListener(new SyncStartCallback(this, am));
		} else {
			syncPendingItems(am);
		}
	}

	/**
	 * Called directly by startSync or later from SyncStartCallback.
	 */
	void syncPendingItems(AccountManager am) {
		Set<Long> pendingItems = new HashSet<Long>();

		for (Account account : am.getAccounts()) {
			long accountId = account.getAccountId();
			FolderCache fc = FolderCache.getInstance(accountId);

			// Caches that are already loaded need no waiting.
			if (fc.isLoaded()) {
				continue;
			}

			// The id is added before the listener is registered, so the listener finds it when its
			// change arrives.
			pendingItems.add(accountId);
			SyncCompletionCallback listener = new SyncCompletionCallback(this,
					accountId, pendingItems, fc);
			fc.addFolderListener(listener);
		}

		// no requests being sent, just skip it.
		if (pendingItems.isEmpty()) {
			// Every cache was already loaded, so the sync ends at once and listeners are still
			// notified.
			syncing = false;
			notifyListeners();
		}
	}

	/**
	 * Always posted to the main thread, so listeners run there after the current call returns.
	 */
	final void notifyListeners() {
		mainHandler.post(new ListenerNotifier(this));
	}

	/**
	 * Null or empty input does nothing; otherwise there is one deleteMails call per account and
	 * folder pair.
	 */
	public static void deleteMessages(Collection<AbstractMessage> items) {
		if (items == null || items.isEmpty()) {
			return;
		}

		Map<String, Collection<AbstractMessage>> collections = groupByFolder(items);
		for (Collection<AbstractMessage> ms : collections.values()) {
			if (ms.isEmpty()) {
				continue;
			}

			Set<String> msgIds = new HashSet<String>();
			for (AbstractMessage m : ms) {
				msgIds.add(m.getMsgId());
			}

			// Every message in a group shares its account and folder, so the first message
			// supplies both.
			long accountId = ms.iterator().next().getAccountId();
			long folderId = ms.iterator().next().getFolderId();
			AccountMailCache mc = AccountMailCache.forAccount(accountId);
			mc.deleteMails(folderId, msgIds);
		}
	}

	/**
	 * Same grouping as deleteMessages, with one setMailsRead call per folder.
	 */
	public static void setRead(Collection<AbstractMessage> items, boolean read) {
		if (items == null || items.isEmpty()) {
			return;
		}

		Map<String, Collection<AbstractMessage>> collections = groupByFolder(items);
		for (Collection<AbstractMessage> ms : collections.values()) {
			if (ms.isEmpty()) {
				continue;
			}

			Set<String> msgIds = new HashSet<String>();
			for (AbstractMessage m : ms) {
				msgIds.add(m.getMsgId());
			}

			long accountId = ms.iterator().next().getAccountId();
			long folderId = ms.iterator().next().getFolderId();
			AccountMailCache mc = AccountMailCache.forAccount(accountId);
			mc.setMailsRead(folderId, msgIds, read);
		}
	}

	/**
	 * Same grouping as deleteMessages, with one setMailsMarked call per folder.
	 */
	public static void setStarred(Collection<AbstractMessage> items,
			boolean marked) {
		if (items == null || items.isEmpty()) {
			return;
		}

		Map<String, Collection<AbstractMessage>> collections = groupByFolder(items);
		for (Collection<AbstractMessage> ms : collections.values()) {
			if (ms.isEmpty()) {
				continue;
			}

			Set<String> msgIds = new HashSet<String>();
			for (AbstractMessage m : ms) {
				msgIds.add(m.getMsgId());
			}

			long accountId = ms.iterator().next().getAccountId();
			long folderId = ms.iterator().next().getFolderId();
			AccountMailCache mc = AccountMailCache.forAccount(accountId);
			mc.setMailsMarked(folderId, msgIds, marked);
		}
	}

	public static void moveMessages(Map<AbstractMessage, MailFolder> items) {
		if (items == null || items.isEmpty()) {
			return;
		}
		// Groups by source account, source folder, target account and target folder row id, e.g.
		// key "3_17_3_42", so each group shares one destination.
		Map<String, Collection<AbstractMessage>> collections = new HashMap<String, Collection<AbstractMessage>>();
		for (Map.Entry<AbstractMessage, MailFolder> item : items.entrySet()) {
			StringBuilder keybuilder = new StringBuilder();
			keybuilder.append(item.getKey().getAccountId()).append("_")
					.append(item.getKey().getFolderId()).append("_")
					.append(item.getValue().getAccountId()).append("_")
					.append(item.getValue().getRowId());
			String key = keybuilder.toString();

			if (!collections.containsKey(key)) {
				Collection<AbstractMessage> collection = new ArrayList<AbstractMessage>();
				collections.put(key, collection);
			}
			collections.get(key).add(item.getKey());
		}

		for (Collection<AbstractMessage> ms : collections.values()) {
			if (ms.isEmpty()) {
				continue;
			}

			Set<String> msgIds = new HashSet<String>();
			for (AbstractMessage m : ms) {
				msgIds.add(m.getMsgId());
			}

			long accountId = ms.iterator().next().getAccountId();
			long folderId = ms.iterator().next().getFolderId();
			// All messages in a group map to the same target, so the first message's target gives
			// the row id.
			long targetFolderId = items.get(ms.iterator().next()).getRowId();
			AccountMailCache mc = AccountMailCache.forAccount(accountId);
			mc.moveMails(folderId, msgIds, targetFolderId);
		}
	}

	private static Map<String, Collection<AbstractMessage>> groupByFolder(
			Collection<AbstractMessage> items) {
		// Keys join account id and folder id, e.g. "3_17" for account 3, folder 17.
		Map<String, Collection<AbstractMessage>> collections = new HashMap<String, Collection<AbstractMessage>>();
		for (AbstractMessage item : items) {
			String key = item.getAccountId() + "_" + item.getFolderId();
			if (!collections.containsKey(key)) {
				collections.put(key, new ArrayList<AbstractMessage>());
			}
			collections.get(key).add(item);
		}
		return collections;
	}

}
