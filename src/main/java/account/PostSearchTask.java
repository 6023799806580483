/*
 * Retries ContactCache.search on the main looper with the saved query and callback.
 */
package account;

class PostSearchTask implements Runnable {
	final SearchTask task;

	PostSearchTask(SearchTask searchTask) {
		this.task = searchTask;
	}

	@Override
	public void run() {
		this.task.cache.search(this.task.query, this.task.callback);
	}
}
