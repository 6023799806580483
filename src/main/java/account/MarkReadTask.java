/*
 * Runnable that, when run, passes the given list to AccountMailCache.markFlagged for the
 * controller's account id.
 */
package account;

import java.util.List;

class MarkReadTask implements Runnable {
	
	final AccountMailCache controller;
	final List messages;
	
	MarkReadTask(AccountMailCache controller, List messages) {
		this.controller = controller;
		this.messages = messages;
	}
	
	@Override
	public void run() {
		AccountMailCache.markFlagged(controller.accountId, messages);
	}
}
