/*
 * Runnable that forwards to a CompletionListener, letting SyncTaskManager post completion to the
 * main thread.
 */
package com.syvafen.mail.helper;

class CompletionRunnable implements Runnable {
	
	final CompletionListener callback;
	
	final SyncTaskManager owner;
	
	CompletionRunnable(SyncTaskManager owner, CompletionListener callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.onComplete();
	}

}
