/*
 * Callback contract that reports whether setup of a mutable account succeeded or failed, with an
 * error code on failure.
 */
package com.syvafen.mail.helper;

import app.mail.model.MutableAccount;

public interface AccountSetupResultListener {

	void onSuccess(MutableAccount account);

	void onFailure(MutableAccount account, int errCode);
}
