/*
 * Lazily created singleton; getInstance is synchronized so concurrent first calls create only one
 * instance.
 */
package com.syvafen.mail.helper;

/**
 * 类似Objective-C单例模式.
 */
public class SharedInstance {

	private static SharedInstance instance;

	public static synchronized SharedInstance getInstance() {
		if (null == instance) {
			instance = new SharedInstance();
		}
		return instance;
	}

	private SharedInstance() {
	}

}
