/*
 * No-argument callback run when an action happens; it returns nothing.
 */
package com.syvafen.mail.widget;

public interface ActionCallback {
	void onAction();
}
