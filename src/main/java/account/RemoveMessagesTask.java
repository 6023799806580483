/*
 * Runnable that, when run, passes the given list to AccountMailCache.unmarkFlagged for the
 * controller's account id.
 */
package account;

import java.util.List;

class RemoveMessagesTask implements Runnable {
	
	final AccountMailCache controller;
	final List messages;
	
	RemoveMessagesTask(AccountMailCache controller, List messages) {
		this.controller = controller;
		this.messages = messages;
	}
	
	@Override
	public void run() {
		AccountMailCache.unmarkFlagged(controller.accountId, messages);
	}
}
