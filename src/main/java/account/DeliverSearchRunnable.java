/*
 * Calls LocalContactCache.search again on the cache handler with the saved query and callback; if
 * contacts are still not loaded, search submits another PostSearchRunnable.
 */
package account;

class DeliverSearchRunnable implements Runnable {
    final PostSearchRunnable request;

    DeliverSearchRunnable(PostSearchRunnable request){
        this.request = request;
    }

    @Override
    public void run() {
        request.owner.search(request.query, request.callback);
    }
}
