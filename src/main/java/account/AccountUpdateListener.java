package account;

/**
 * Receives the ID of the account whose settings changed (AccountManager.putAccount).
 */
public interface AccountUpdateListener
{
    /**
     * @param accountId ID of the account.
     */
    void onAdded(long accountId);
}
