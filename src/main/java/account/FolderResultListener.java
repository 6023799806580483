/*
 * Declares two account-id callbacks, the second also carrying an integer result code.
 */
package account;

public interface FolderResultListener {
    void onChanged(long accountId);
    void onChangedWithCode(long accountId, int resultCode);
}
