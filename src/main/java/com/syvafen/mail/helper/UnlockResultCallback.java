package com.syvafen.mail.helper;

import android.app.Activity;

/**
 * 解锁回调,带有设置密码功能.
 */
public interface UnlockResultCallback {
	
	/**
	 * 设置成功回调.
	 */
	public void onSuccess(Activity activity);
	
	/**
	 * 取消设置回调.
	 */
	public void onFailure(Activity activity);

}
