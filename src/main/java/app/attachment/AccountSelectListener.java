/*
 * Callback that receives the account picked from the account popup.
 */
package app.attachment;

import app.mail.model.Account;

public interface AccountSelectListener {
    void onAccountSelected(Account account);
}
