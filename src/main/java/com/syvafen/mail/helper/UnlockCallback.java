package com.syvafen.mail.helper;

import android.app.Activity;

/**
 * 解锁回调.
 */
public interface UnlockCallback {
	
	/**
	 * 解锁成功.
	 */
	public void onUnlocked(Activity activity);
	
	/**
	 * 解锁拒绝.
	 */
	public void onDenied(Activity activity);

}
