/*
 * Runnable that, when run, passes the given list to AccountMailCache.deleteMailPairs for the
 * controller's account id.
 */
package account;

import java.util.List;

class FlagMessagesTask implements Runnable {
	
	final AccountMailCache controller;
	final List messages;
	
	FlagMessagesTask(AccountMailCache controller, List messages) {
		this.controller = controller;
		this.messages = messages;
	}
	
	@Override
	public void run() {
		AccountMailCache.deleteMailPairs(controller.accountId, messages);
	}
}
