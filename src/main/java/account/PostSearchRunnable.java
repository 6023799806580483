/*
 * Submitted to ThreadPools by LocalContactCache.search before contacts load. It posts
 * DeliverSearchRunnable back to the cache handler, which retries the search on the main looper.
 */
package account;

class PostSearchRunnable implements  Runnable{
    final String query;
    final SearchCallback callback;
    final LocalContactCache owner;

    PostSearchRunnable(LocalContactCache owner, String query,SearchCallback callback){
        this.owner = owner;
        this.query = query;
        this.callback = callback;
    }

    @Override
    public void run() {
        owner.handler.post(new DeliverSearchRunnable(this));
    }
}
