package app.attachment2;

class FlushTaskTwo implements Runnable {

    final CacheMessageHandler owner;

    FlushTaskTwo(CacheMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Clears stored data for the account whose refetched page could not be cached.
        MailContentCache.clearAccount(this.owner.owner.accountId);
    }
}
