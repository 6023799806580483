/*
 * The settings home: a title bar, a header showing the password state, a footer, and one row per
 * account between them. onCreate builds these once. The base class calls onAccountsLoaded on every
 * start; it reads the accounts, finishes the screen if there are none, registers an account
 * listener and refills the list. onStop removes that listener.
 */
package com.syvafen.mail.activity.settings;

import app.attachment.SettingsAccountListAdapter;
import app.mail.model.Account;
import account.AccountChangeListener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.syvafen.mail.R;
import com.syvafen.mail.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public final class SettingsMainActivity extends SettingsBaseAtLeastOneAccountLoadedActivity {
    private SettingsMainHeaderView headerView = null;
    private SettingsMainFooterView footerView = null;
    private ListView listView = null;

    private TitleBar titleBar = null;
    private ImageView leftButton = null;
    private ImageView rightButton = null;

    // Data Source
    private SettingsAccountListAdapter adapter = null;

    /**
     * Starts empty and is replaced on each onAccountsLoaded.
     */
    List<Account> accounts = new ArrayList<Account>(0);

    private final AccountChangeListener accountsListener = new AccountsChangedCallback(this);

    public static void start(Activity caller) {
        caller.startActivity(new Intent(caller, SettingsMainActivity.class));
    }

    @Override
    public boolean isAppLockRequired() {
        // The settings home never asks for the app lock.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_with_list);
        dismissLoadingDialog();

        setFlingListener(new SettingsFinishListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards to the base class; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onAccountsLoaded() {
        accounts = accountManager.getAccounts();
        if (accounts.isEmpty()) {
            // finish() only asks for the activity to close, and the lines below still run: the
            // listener is added, later removed by onStop, and refreshList shows an empty list
            // until then.
            finish();
        }

        accountManager.addFolderListener(accountsListener);
        refreshList();
    }

    @Override
    protected void onStop() {
        super.onStop();
        accountManager.removeFolderListener(accountsListener);
    }

    private void dismissLoadingDialog() {
        initTitleBar();

        listView = (ListView) findViewById(R.id.list);

        headerView = new SettingsMainHeaderView(this, this);
        footerView = new SettingsMainFooterView(this, this);

        listView.addHeaderView(headerView, null, false);
        listView.addFooterView(footerView, null, false);

        // We need to create our own adapter here, and bind it to the list view
        adapter = new SettingsAccountListAdapter(this);
        listView.setAdapter(adapter);
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        leftButton = titleBar.getLeftBtn();
        rightButton = titleBar.getRightBtn();

        titleBar.setTitle(getString(R.string.settings));
        leftButton.setOnClickListener(new SettingsBackClickListener(this));
        rightButton.setVisibility(View.GONE);
    }

    final void refreshList() {
        // The header's password state is refreshed on every call, before the rows are replaced
        // with accounts.
        headerView.refreshPasswordState();
        adapter.clear();
        adapter.addAll(accounts);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void applyTheme(int theme) {
        super.applyTheme(theme);

        findViewById(R.id.root).setBackgroundDrawable(themeHelper.getDrawable(R.drawable.activity_background_theme_l));

        titleBar.applyTheme(theme);

        leftButton.setImageDrawable(themeHelper.getDrawable(R.drawable.btn_back_theme_l));

        // Header and footer are outside the adapter and are themed directly; notifyDataSetChanged
        // redraws the account rows.
        headerView.applyTheme();
        footerView.applyTheme();

        adapter.notifyDataSetChanged();
    }
}
