/*
 * Caches one popup row's views and the account bound to it.
 */
package app.attachment;

import android.view.View;
import android.widget.TextView;

import app.mail.model.Account;

class AccountChooseViewHolder {
    View root;
    TextView accountName;
    View divider;
    Account account;
}
