/*
 * Single-method callback fired once a requested refresh has completed.
 */
package com.syvafen.mail.helper;

/**
 * 刷新完成回调.
 */
public interface CompletionListener {
	
	public void onComplete();

}
