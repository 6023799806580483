package account;

/**
 * Receives the ID of the account whose contact was removed.
 */
public interface ContactRemovedListener
{
    /**
     * @param accountId ID of the account.
     */
    void onRemoved(long accountId);
}
