/*
 * Checks an account's outgoing server on a new thread, trying up to twice, and passes the last
 * status code to the setup callback's outgoing handler.
 */
package com.syvafen.mail.helper;

import com.syvafen.mail.util.ThreadPools;

import account.AccountManager;
import app.mail.model.MutableAccount;

public class AccountVerifyTask implements Runnable {
	final AccountSetupHelper controller;
	public final SetupTask handler;
	public final MutableAccount account;

	public AccountVerifyTask(AccountSetupHelper controller, SetupTask handler, MutableAccount account) {
		this.controller = controller;
		this.handler = handler;
		this.account = account;
	}

	public void start() {
		ThreadPools.executeInNewThread(this, "auto-account-setup");
	}

	@Override
	public void run() {
		// 1001 is only a starting value, because the loop runs at least once and overwrites it.
		int state = 1001;
		int tryCount = 2;
		// retries after a pause unless the check succeeded (0) or returned 2007
		for (int i = 0; i < tryCount; i++) {
			try {
				// The first try has no pause and the second waits 2000 ms (2000 * 1); an interrupt
				// is swallowed and the check still runs.
				Thread.sleep(2000 * i);
			} catch (InterruptedException e) {
			}

			state = AccountManager.checkSendServer(this.account);
			if (state == 0) {
				break;
			}
			if (state == 2007) {
				break;
			}
		}
		this.handler.onOutgoingChecked(this, state);
	}
}
