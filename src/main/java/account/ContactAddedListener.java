package account;

/**
 * Receives the ID of the account whose contact was added.
 */
public interface ContactAddedListener
{
    /**
     * @param accountId ID of the account.
     */
    void onAdded(long accountId);
}
