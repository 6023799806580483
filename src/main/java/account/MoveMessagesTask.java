/*
 * Runnable that, when run, passes the given list to AccountMailCache.markUnread for the
 * controller's account id.
 */
package account;

import java.util.List;

class MoveMessagesTask implements Runnable {
	
	final AccountMailCache controller;
	final List messages;
	
	MoveMessagesTask(AccountMailCache controller, List messages) {
		this.controller = controller;
		this.messages = messages;
	}
	
	@Override
	public void run() {
		AccountMailCache.markUnread(controller.accountId, messages);
	}
}
