/*
 * Deletes all of one account's stored data in sequence by id: local, outbox and remote mails,
 * action tasks, send-failed ids, reply states and forwarded ids.
 */
package account;

final class ClearCachesTask implements Runnable {
	
	final long accountId;
	
	ClearCachesTask(long accountId) {
		this.accountId = accountId;
	}
	
	@Override
	public void run() {
		AccountMailCache.deleteLocalMails(accountId);
		AccountMailCache.deleteOutboxMails(accountId);
		AccountMailCache.deleteRemoteMails(accountId);
		AccountMailCache.deleteActionTasks(accountId);
		AccountMailCache.deleteSendFailedIds(accountId);
		AccountMailCache.deleteReplyStates(accountId);
		AccountMailCache.deleteForwardedIds(accountId);
	}
}
