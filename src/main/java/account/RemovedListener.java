package account;

/**
 * Told of a removal, given a user id followed by an account id.
 */
public interface RemovedListener {
    void onRemoved(long userId, long accountId);
}
