/*
 * Per-account folder-cache listener created by SyncTaskManager.syncPendingItems; all listeners of
 * one sync share the pending id set. When its own account's change arrives, it unregisters and
 * removes its id. The listener that empties the set ends the sync and notifies listeners.
 */
package com.syvafen.mail.helper;

import account.FolderChangeCallback;
import account.FolderCache;

import java.util.Set;

class SyncCompletionCallback implements FolderChangeCallback {

	final long itemId;

	final Set<Long> pendingIds;

	final FolderCache request;
	
	final SyncTaskManager owner;

	SyncCompletionCallback(SyncTaskManager owner, long itemId, Set<Long> pendingIds, FolderCache request) {
		this.owner = owner;
		this.itemId = itemId;
		this.pendingIds = pendingIds;
		this.request = request;
	}

	@Override
	public void onChanged(long accountId) {
		if (accountId == itemId && pendingIds.contains(accountId)) {
			request.removeFolderListener(this);
			pendingIds.remove(itemId);
			if (pendingIds.isEmpty()) {
				owner.syncing = false;
				owner.notifyListeners();
			}
		}
	}

}
