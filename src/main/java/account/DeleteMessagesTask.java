/*
 * Runnable that, when run, passes the given list to AccountMailCache.markRead for the controller's
 * account id.
 */
package account;

import java.util.List;

class DeleteMessagesTask implements Runnable {
	
	final AccountMailCache controller;
	final List messages;
	
	DeleteMessagesTask(AccountMailCache controller, List messages) {
		this.controller = controller;
		this.messages = messages;
	}
	
	@Override
	public void run() {
		AccountMailCache.markRead(controller.accountId, messages);
	}
}
