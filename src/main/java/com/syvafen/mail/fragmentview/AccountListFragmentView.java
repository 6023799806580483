/*
 * Custom view showing the account list under a title bar, kept in step with account loading,
 * folder changes and new-mail notifier events. attachHost must be called first: it stores the
 * MainFragment, fetches the AccountManager and NewMailNotifier singletons, creates the bound-cache
 * list and finds the child views. onResume drops every listener, reads the host's current account
 * and either waits for accounts to load or binds one AccountMailCache per account. refreshView
 * then refills the adapter and re-adds the listeners, and onHide removes them all.
 */
package com.syvafen.mail.fragmentview;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.attachment.AccountListAdapter;
import app.folder.MailAccount;
import app.folder.SingleAccount;
import app.folder.UnifiedAccount;
import app.mail.model.Account;
import app.ui.MainFragment;

import account.AccountManager;
import account.AccountMailCache;
import account.RemovedListener;
import account.SyncDoneListener;

import com.syvafen.mail.R;
import com.syvafen.mail.helper.NewMailListener;
import com.syvafen.mail.helper.NewMailNotifier;

import java.util.ArrayList;
import java.util.List;

public class AccountListFragmentView extends BaseFragmentView {

    public AccountListFragmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before onResume, refreshView or onPageSelected, since they all use the fields and
     * views set here.
     */
    public void attachHost(MainFragment host) {
        this.host = host;
        accountManager = AccountManager.getInstance();
        settings = NewMailNotifier.getInstance();
        boundAccounts = new ArrayList<AccountMailCache>();
        bindViews();
    }

    @Override
    public void onHide() {
        super.onHide();
        unregisterAccountListener();
        unregisterMailboxListeners();
        unregisterSettingsListener();
    }

    /**
     * Unregistering first makes repeated resumes harmless: otherwise listeners would be added
     * twice and boundAccounts would collect duplicate caches.
     */
    public void onResume() {
        unregisterAccountListener();
        unregisterMailboxListeners();
        unregisterSettingsListener();

        currentAccount = host.getAccount();
        if (currentAccount != null) {
            // 账户未加载完成时等待加载回调
            if (!accountManager.isLoaded()) {
                accountManager.addAccountListener(accountsListener);
            } else {
                // Reached only when accounts are already loaded; otherwise boundAccounts stays
                // empty and refreshView binds no folder listeners.
                for (Account account : accountManager.getAccounts()) {
                    boundAccounts.add(AccountMailCache.forAccount(account.getAccountId()));
                }
            }
        }
        refreshView();
    }

    /**
     * Clears the list and title first, so a null account or unloaded accounts leave an empty list
     * and a blank title. Listeners are added only when accounts are loaded, pairing with the
     * removals in onResume and onHide.
     */
    final void refreshView() {
        adapter.clearItems();
        titleView.setText("");
        if (currentAccount != null) {
            titleView.setText(currentAccount.getName());
            if (accountManager.isLoaded()) {
                adapter.setSelectedItem(currentAccount);
                refreshAccountIcons();
                for (AccountMailCache mailCache : boundAccounts) {
                    mailCache.addFolderChangeListener(mailboxListener);
                }
                settings.addListener(settingsListener);
            }
        }
    }

    /**
     * Collects a SingleAccount for each account whose forId2 lookup is non-null; with two or more,
     * a UnifiedAccount entry goes first, e.g. three accounts give four rows, one account gives one
     * row.
     */
    private void refreshAccountIcons() {
        List accountItems = new ArrayList();
        for (Account account : accountManager.getAccounts()) {
            SingleAccount accountItem = SingleAccount.forId2(account.getAccountId());
            if (accountItem != null) {
                accountItems.add(accountItem);
            }
        }
        if (accountItems.size() > 1) {
            accountItems.add(0, UnifiedAccount.create());
        }
        adapter.replaceItems(accountItems);
    }

    private void unregisterAccountListener() {
        accountManager.removeAccountListener(accountsListener);
    }

    private void unregisterSettingsListener() {
        settings.removeListener(settingsListener);
    }

    private void unregisterMailboxListeners() {
        for (AccountMailCache mailCache : boundAccounts) {
            mailCache.removeFolderChangeListener(mailboxListener);
        }
        // Clearing after removal keeps each cache bound at most once across resume cycles.
        boundAccounts.clear();
    }

    /**
     * The layout must contain all five ids looked up here, or the casts and setOnClickListener
     * calls fail.
     */
    private void bindViews() {
        toggleButton = (ImageView)findViewById(R.id.titlebar_toggle_slidingmenu_btn);
        toggleButton.setOnClickListener(new AccountRefreshClickListener(this));
        titleView = (TextView)findViewById(R.id.titlebar_title);
        accountList = (ListView)findViewById(R.id.account_list);
        adapter = new AccountListAdapter(getContext());
        accountList.setAdapter(adapter);
        accountList.setOnItemClickListener(new AccountItemClickListener(this));
        settingButton = (ImageView)findViewById(R.id.setting_btn);
        settingButton.setOnClickListener(new AccountSettingsClickListener(this));
        addAccountButton = (ImageView)findViewById(R.id.add_account_btn);
        addAccountButton.setOnClickListener(new AddAccountClickListener(this));
    }

    @Override
    public void onPageSelected(int theme) {
        super.onPageSelected(theme);
        // The int parameter shadows the inherited theme field, so every lookup below goes through
        // this.theme, after super.onPageSelected has run.
        setBackgroundDrawable(this.theme.getDrawable(R.drawable.fragment_account_list_background_theme_l));
        findViewById(R.id.titlebar).setBackgroundDrawable(this.theme.getDrawable(R.drawable.titlebar_background_theme_l));
        ((ImageView)findViewById(R.id.titlebar_divider))
                .setImageDrawable(this.theme.getDrawable(R.drawable.titlebar_divider_theme_l));
        titleView.setTextColor(this.theme.getColor(R.color.fragment_account_list_titlebar_title_text_color_theme_l));
        toggleButton.setImageDrawable(this.theme.getDrawable(R.drawable.fragment_account_list_btn_toggle_slidingmenu_theme_l));
        settingButton.setImageDrawable(this.theme.getDrawable(R.drawable.fragment_account_list_btn_setting_theme_l));
        addAccountButton.setImageDrawable(this.theme.getDrawable(R.drawable.fragment_account_list_btn_add_account_theme_l));
        BitmapDrawable drawable = (BitmapDrawable)this.theme.getDrawable(R.drawable.fragment_account_list_mask_theme_l);
        // Tiles the mask bitmap horizontally across the view's width instead of stretching it.
        drawable.setTileModeX(Shader.TileMode.REPEAT);
        findViewById(R.id.account_list_mask).setBackgroundDrawable(drawable);
        // Rebuilds the visible rows so they pick up the new theme.
        adapter.notifyDataSetChanged();
    }

    MainFragment host;
    private TextView titleView;
    private ImageView toggleButton;
    private ListView accountList;
    AccountListAdapter adapter;
    private ImageView settingButton;
    private ImageView addAccountButton;
    /**
     * Listener instances are created once and kept final, so each remove call passes the same
     * object that was added.
     */
    private final SyncDoneListener accountsListener = new AccountsLoadedListener(this);
    private final RemovedListener mailboxListener = new AccountListChangeListener(this);
    private final NewMailListener settingsListener = new AccountSyncListener(this);
    AccountManager accountManager;
    private NewMailNotifier settings;
    MailAccount currentAccount;
    /**
     * Caches currently carrying mailboxListener; filled in onResume, emptied by
     * unregisterMailboxListeners.
     */
    List<AccountMailCache> boundAccounts;
}
