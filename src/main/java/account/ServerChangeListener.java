package account;

/**
 * Receives the ID of the account whose servers or logins changed, or that was deleted.
 */
public interface ServerChangeListener
{
    /**
     * @param accountId ID of the account.
     */
    void onRemoved(long accountId);
}
