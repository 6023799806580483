/*
 * Saves the body list built by PendingTaskRescheduler through AccountMailCache.saveLocalMails,
 * taking the account id from the rescheduler's controller.
 */
package account;

import java.util.List;

class PendingTaskRunner implements Runnable {
	
	final PendingTaskRescheduler parent;
	final List tasks;

	PendingTaskRunner(PendingTaskRescheduler parent, List tasks) {
		this.parent = parent;
		this.tasks = tasks;
	}
	
	@Override
	public void run() {
		AccountMailCache.saveLocalMails(parent.controller.accountId, tasks);
	}
}
