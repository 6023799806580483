/*
 * Keeps the attachment status listener registered on the content cache of every loaded account, so
 * that download failures reach DownloadErrorNotifier. The constructor syncs at once if accounts
 * are already loaded; otherwise it registers an AccountSetupCallback. It also registers an
 * observer so that later account changes call syncAccounts again. downloadingIds records the
 * accounts that currently carry the listener, and the notifier reads that set.
 */
package com.syvafen.mail.helper;

import java.util.HashSet;
import java.util.Set;

import account.AccountChangeListener;
import account.AccountManager;
import app.attachment2.MailContentCache;
import app.attachment2.StatusListener;
import app.mail.model.Account;

/**
 * Watches attachment downloads of all accounts in order to notify the user
 * on failure.
 */
public final class AttachmentDownloadManager {

	private static AttachmentDownloadManager instance = null;

	final AccountManager accountManager;

	/**
	 * Ids of the accounts whose cache has the listener; syncAccounts replaces the whole set on
	 * each run.
	 */
	Set<Long> downloadingIds = new HashSet<Long>();

	/**
	 * @return the singleton instance
	 */
	public static synchronized AttachmentDownloadManager getInstance() {
		if (instance == null) {
			instance = new AttachmentDownloadManager();
		}
		return instance;
	}

	/**
	 * Field initializers run before the constructor body, so both listeners exist before the
	 * constructor syncs or registers accountListener.
	 */
	private final AccountChangeListener accountListener = new AccountChangeObserver(
			this);

	private final StatusListener downloadListener = new DownloadErrorNotifier(
			this);

	private AttachmentDownloadManager() {
		this.accountManager = AccountManager.getInstance();
		if (accountManager.isLoaded()) {
			this.syncAccounts();
		} else {
			this.accountManager.addAccountListener(new AccountSetupCallback(
					this));
		}
		this.accountManager.addFolderListener(this.accountListener);
	}

	/**
	 * Registers the download listener for new accounts and unregisters it for
	 * removed ones.
	 */
	final void syncAccounts() {
		Set<Long> newAccounts = new HashSet<Long>();
		for (Account account : this.accountManager.getAccounts()) {
			newAccounts.add(account.getAccountId());
		}
		Set<Long> addedAccounts = new HashSet<Long>();
		// Only ids missing from the previous set get the listener, so an account that is already
		// tracked is not registered twice.
		for (Long accountId : newAccounts) {
			if (!this.downloadingIds.contains(accountId)) {
				addedAccounts.add(accountId);
			}
		}
		for (Long accountId : addedAccounts) {
			MailContentCache.getInstance(accountId).addAttachmentListener(
					this.downloadListener);
		}
		// After this removal the set holds only accounts that have gone away. For example, old
		// {1,2} and current {2,3} leave {1}, and the listener is removed from account 1.
		this.downloadingIds.removeAll(newAccounts);
		for (Long accountId : downloadingIds) {
			MailContentCache.getInstance(accountId).removeAttachmentListener(
					this.downloadListener);
		}
		this.downloadingIds = newAccounts;
	}

}
