/*
 * Runs on the default pool when putContact is called before loading ends, and only posts
 * PostPutContactTask back to the main looper, so the put is retried after queued handler work.
 */
package account;

class PutContactTask implements Runnable {
	final ContactCache cache;
	final String localPart;
	final String domain;
	final String nickname;
	final long time;

	PutContactTask(ContactCache cache, String localPart, String domain, String nickname, long time) {
		this.cache = cache;
		this.localPart = localPart;
		this.domain = domain;
		this.nickname = nickname;
		this.time = time;
	}

	@Override
	public void run() {
		this.cache.handler.post(new PostPutContactTask(this));
	}
}
