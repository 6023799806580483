/*
 * Lists each account's signature setting between a header and a footer switch row. onCreate builds
 * the views and adapter once. The base class calls onAccountsLoaded on every start; it reads the
 * accounts, registers an account listener and refills the list, and onStop removes that listener
 * again. refreshList updates the footer switch, the rows and the header's visibility together.
 */
package com.syvafen.mail.activity.settings;

import app.attachment.AccountSignAdapter;
import app.mail.model.Account;
import account.AccountChangeListener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.syvafen.mail.R;
import com.syvafen.mail.helper.AppLockManager;
import com.syvafen.mail.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AccountSignListActivity extends SettingsBaseAtLeastOneAccountLoadedActivity {
    private SignHeaderView headerView = null;
    private LightmailFooterView footerView = null;
    ListView listView = null;

    private TitleBar titleBar = null;
    private ImageView leftButton = null;
    private ImageView rightButton = null;

    // Data Source
    private AccountSignAdapter adapter = null;
    /**
     * Starts empty and is replaced on each onAccountsLoaded by the list from accountManager.
     */
    List<Account> accounts = new ArrayList<Account>(0);

    /**
     * Added in onAccountsLoaded on every start and removed in onStop, so registrations stay paired.
     */
    private final AccountChangeListener accountsListener = new SignListLoadCallback(this);

    public static void start(Activity caller) {
        caller.startActivity(new Intent(caller, AccountSignListActivity.class));
    }

    @Override
    public boolean isAppLockRequired() {
        // Needed only while the app lock requires protection.
        return AppLockManager.INSTANCE.isProtectionRequired();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_with_list);
        dismissLoadingDialog();

        setFlingListener(new SignListCloseCallback(this));
    }

    @Override
    protected void onAccountsLoaded() {
        // Read again on every start, so the rows follow account changes made while the screen was
        // stopped.
        accounts = accountManager.getAccounts();

        accountManager.addFolderListener(accountsListener);
        refreshList();
    }

    @Override
    protected void onStop() {
        super.onStop();

        accountManager.removeFolderListener(accountsListener);
    }

    /**
     * Runs once from onCreate. Header and footer are added before setAdapter, and the adapter
     * stays empty until refreshList fills it.
     */
    private void dismissLoadingDialog() {
        initTitleBar();

        listView = (ListView) findViewById(R.id.list);

        headerView = new SignHeaderView(this, this);
        listView.addHeaderView(headerView, null, false);

        footerView = new LightmailFooterView(this, this);
        listView.addFooterView(footerView, null, false);

        // We need to create our own adapter here, and bind it to the list view
        adapter = new AccountSignAdapter(this);
        listView.setAdapter(adapter);
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        leftButton = titleBar.getLeftBtn();
        rightButton = titleBar.getRightBtn();

        titleBar.setTitle(getString(R.string.settings_sign_setting));

        leftButton.setOnClickListener(new CancelClickListener(this));
        rightButton.setVisibility(View.GONE);
    }

    final void refreshList() {
        // The footer switch is refreshed first, then the rows are replaced; the header gets the
        // new row count, for example 0 with no accounts.
        footerView.refreshSwitch();

        adapter.clear();
        adapter.addAll(accounts);
        adapter.notifyDataSetChanged();

        headerView.updateHeaderVisibility(adapter.getCount());
    }

    @Override
    protected void applyTheme(int theme) {
        super.applyTheme(theme);

        findViewById(R.id.root).setBackgroundDrawable(themeHelper.getDrawable(R.drawable.activity_background_theme_l));

        titleBar.applyTheme(theme);

        leftButton.setImageDrawable(themeHelper.getDrawable(R.drawable.btn_back_theme_l));

        // Header and footer are outside the adapter, so each is themed directly; the account rows
        // follow through notifyDataSetChanged.
        headerView.applyTheme();
        footerView.applyTheme();

        adapter.notifyDataSetChanged();
    }
}
