/*
 * Retries ContactCache.putContact on the main looper with the values saved in PutContactTask.
 */
package account;

class PostPutContactTask implements Runnable {
	final PutContactTask task;

	PostPutContactTask(PutContactTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		this.task.cache.putContact(this.task.localPart, this.task.domain, this.task.nickname, this.task.time);
	}
}
