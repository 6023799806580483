/*
 * Runnable, posted to the main thread by SyncTaskManager, that calls each SyncListener over a copy
 * of the set, so listeners may unregister while being notified.
 */
package com.syvafen.mail.helper;

import java.util.ArrayList;
import java.util.List;

class ListenerNotifier implements Runnable {
	
	final SyncTaskManager owner;
	
	ListenerNotifier(SyncTaskManager owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		List<SyncListener> observers = new ArrayList<SyncListener>(
				owner.listeners);
		for (SyncListener listener : observers) {
			listener.onChanged();
		}
	}

}
