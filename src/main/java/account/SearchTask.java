/*
 * Runs on the default pool when search is called before loading ends, and only posts
 * PostSearchTask back to the main looper.
 */
package account;

class SearchTask implements Runnable {
	final ContactCache cache;
	final String query;
	final SearchCallback callback;

	SearchTask(ContactCache cache, String query, SearchCallback callback) {
		this.cache = cache;
		this.query = query;
		this.callback = callback;
	}

	@Override
	public void run() {
		this.cache.handler.post(new PostSearchTask(this));
	}
}
