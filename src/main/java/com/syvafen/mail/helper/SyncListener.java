/*
 * Callback run on the main thread when a sync pass finishes.
 */
package com.syvafen.mail.helper;

/**
 * 同步回调.
 */
public interface SyncListener {
	
	public void onChanged();

}
