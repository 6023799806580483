/*
 * Supplies the rows of a popup list that lets the user pick one account by its email address. The
 * constructor checks the inputs and copies the account list. getView reuses row views through an
 * AccountChooseViewHolder stored as the view tag, then bindItem and bindDivider style each row
 * from ThemeManager. One shared PopupItemClickListener reads the holder back from the clicked
 * row's tag, reports the account to the AccountSelectListener and dismisses the popup window.
 */
package app.attachment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.mail.model.Account;
import app.theme.ThemeManager;

import com.syvafen.mail.R;

import java.util.ArrayList;
import java.util.List;

public class AccountPopupAdapter extends BaseAdapter {

    /**
     * Read by PopupItemClickListener; the constructor rejects a null listener, so this is set.
     */
    AccountSelectListener listener;
    /**
     * May be null, since the constructor does not check it; PopupItemClickListener dismisses it
     * only when it is set.
     */
    PopupWindow popupWindow;

    private ThemeManager theme;
    private LayoutInflater inflater;
    private Context context;
    private List<Account> accounts = new ArrayList<Account>();
    /**
     * One listener serves every row. It finds the account through the clicked view's tag, so each
     * row's root must carry its holder as the tag.
     */
    private PopupItemClickListener itemClickListener = new PopupItemClickListener(this);

    public AccountPopupAdapter(Context context, PopupWindow popupWindow, List<Account> accounts,
            AccountSelectListener l) {
        // An empty list is rejected too, so once construction succeeds getCount is at least one.
        if (context == null || accounts == null || accounts.isEmpty() || l == null) {
            throw new IllegalArgumentException(
                    "params error. "
                            + "(context == null || accounts == null || accounts.isEmpty() || l == null)");
        }

        // Null elements are refused here so that bindItem can read address parts without null
        // checks.
        for (Account account : accounts) {
            if (null == account) {
                throw new IllegalArgumentException("accounts cannot contains null element.");
            }
        }

        this.context = context;
        this.popupWindow = popupWindow;
        // Copies the elements, so later changes to the caller's list do not change the rows.
        this.accounts.addAll(accounts);
        listener = l;
        theme = ThemeManager.getInstance();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountChooseViewHolder accountViewHolder = null;

        if (convertView == null) {
            accountViewHolder = new AccountChooseViewHolder();
            convertView = inflater.inflate(R.layout.listitem_popup_window_send_accounts_choose,
                    null);
            accountViewHolder.accountName = (TextView) convertView
                    .findViewById(R.id.listitem_send_account_choose_account_name);
            accountViewHolder.divider = convertView
                    .findViewById(R.id.listitem_send_account_choose_divider);
            accountViewHolder.root = convertView;
            // The tag serves two uses: getView recycles the holder through it, and
            // PopupItemClickListener casts it to find the row's account.
            convertView.setTag(accountViewHolder);
        } else {
            accountViewHolder = (AccountChooseViewHolder) convertView.getTag();
        }

        bindItem(accounts.get(position), accountViewHolder, position);
        bindDivider(position, accountViewHolder);

        return convertView;
    }

    private void bindItem(Account account, AccountChooseViewHolder viewHolder, int pos) {
        // The shown address is the header and the tail joined by '@'.
        String emailText = account.getEmailAddrHeader() + "@" + account.getEmailAddrTail();
        viewHolder.accountName.setText(emailText);

        viewHolder.accountName.setTextColor(
                theme.getColor(R.color.listitem_send_account_choose_account_name_text_color_theme_l));
        // The last row gets the bottom background and all other rows get the middle one. With
        // three accounts, rows 0 and 1 use the middle background and row 2 uses the bottom one.
        if (pos == accounts.size() - 1) {
            viewHolder.root.setBackgroundDrawable(
                    theme.getDrawable(R.drawable.menu_dialog_bottom_bg_theme_l));
        } else {
            viewHolder.root.setBackgroundDrawable(
                    theme.getDrawable(R.drawable.menu_dialog_middle_bg_theme_l));
        }

        viewHolder.root.setOnClickListener(itemClickListener);
        // Set on every bind because a recycled row may have shown a different account before.
        viewHolder.account = account;
    }

    private void bindDivider(int position, AccountChooseViewHolder viewHolder) {
        // The last row hides its divider with INVISIBLE rather than GONE, so the row keeps the
        // divider's space in its layout.
        if (position == accounts.size() - 1) {
            viewHolder.divider.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
            viewHolder.divider.setBackgroundColor(
                    theme.getColor(R.color.listitem_send_account_choose_divider_color_theme_l));
        }
    }
}
