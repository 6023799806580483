/*
 * Lists every account with its notification settings under a header that holds a push switch, and
 * keeps the list current while the screen is visible. onCreate builds the views and adapter once.
 * The base class then calls onAccountsLoaded on each start; it reads the accounts, registers an
 * account listener and a folder listener on each account's FolderCache, and refills the list.
 * onStop undoes those same registrations, so each start and stop pair adds and removes them once.
 * An OK result with request code 1001 can turn the header switch off when PushTimeHelper has no
 * days.
 */
package com.syvafen.mail.activity.settings;

import app.attachment.AccountNotifyAdapter;
import app.mail.model.Account;
import account.AccountChangeListener;
import account.FolderChangeCallback;
import account.FolderCache;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.syvafen.mail.R;
import com.syvafen.mail.helper.AppLockManager;
import com.syvafen.mail.helper.PushTimeHelper;
import com.syvafen.mail.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知设置页面,帐户列表
 */
public class AccountNotifyListActivity extends SettingsBaseAtLeastOneAccountLoadedActivity {
    private NotifyHeaderView headerView = null;
    ListView listView = null;

    private TitleBar titleBar = null;
    private ImageView leftButton = null;
    private ImageView rightButton = null;

    // Data Source
    AccountNotifyAdapter adapter = null;
    /**
     * Starts empty and is replaced, not appended to, by the list from accountManager on each
     * onAccountsLoaded.
     */
    List<Account> accounts = new ArrayList<Account>(0);
    // The FolderCaches that received notifyListener in onAccountsLoaded. A removed account's cache is
    // no longer returned by FolderCache.getInstance, so the instances themselves are kept.
    private final List<FolderCache> listenedCaches = new ArrayList<FolderCache>(0);

    /**
     * Field initializers run in text order before onCreate, so both listeners exist before the
     * base class can call onAccountsLoaded.
     */
    private final AccountChangeListener accountsListener = new AccountNotifyListLoadListener(this);
    private final FolderChangeCallback notifyListener = new AccountNotifyListChangeListener(this);

    public static void start(Activity caller) {
        caller.startActivity(new Intent(caller, AccountNotifyListActivity.class));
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

        setFlingListener(new AccountNotifyListBackListener(this));
    }

    @Override
    protected void onAccountsLoaded() {
        // Read again on every start, so accounts added or removed while the screen was stopped
        // show up in the list.
        accounts = accountManager.getAccounts();

        accountManager.addFolderListener(accountsListener);
        // With no accounts the loop does nothing, and only the account listener is registered.
        for (Account account : accounts) {
            FolderCache cache = FolderCache.getInstance(account.getAccountId());
            cache.addFolderListener(notifyListener);
            listenedCaches.add(cache);
        }
        refreshList();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Walks the caches that onAccountsLoaded registered with, so every FolderCache that received
        // notifyListener is released again, a removed account's included.
        accountManager.removeFolderListener(accountsListener);
        for (FolderCache cache : listenedCaches) {
            cache.removeFolderListener(notifyListener);
        }
        // Clearing stops the list from growing across stop and start cycles, since the next
        // onAccountsLoaded adds the caches again.
        listenedCaches.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request code 1001 is handled; any other result reaches the base
        // class alone.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            if (adapter != null) {
                // When PushTimeHelper reports no days, the header's push wrapper is disabled and
                // false is passed to applyPushToAccounts; if days remain, only the rows are
                // redrawn.
                if (!PushTimeHelper.getInstance().hasDays()) {
                    headerView.pushWrapper.setEnabled(false);
                    headerView.applyPushToAccounts(false);
                }

                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs once from onCreate and builds the title bar, list, header and adapter; refreshList,
     * applyTheme and onActivityResult use the fields set here. The two click listener fields
     * declared below are already set, because field initializers run at construction, before
     * onCreate.
     */
    private void dismissLoadingDialog() {
        initTitleBar();

        listView = (ListView) findViewById(R.id.list);

        headerView = new NotifyHeaderView(this, this);

        // Passing false makes the header not selectable; as a header it sits at list position 0,
        // ahead of the adapter's rows.
        listView.addHeaderView(headerView, null, false);

        // We need to create our own adapter here, and bind it to the list view
        adapter = new AccountNotifyAdapter(this);
        adapter.setPushTimeListener(addClickListener);
        adapter.setSpaceListener(settingsClickListener);
        listView.setAdapter(adapter);
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        leftButton = titleBar.getLeftBtn();
        rightButton = titleBar.getRightBtn();

        titleBar.setTitle(getString(R.string.settings_notification));

        leftButton.setOnClickListener(new AccountNotifyListCloseClickListener(this));
        rightButton.setVisibility(View.GONE);
    }

    /**
     * Replaces the adapter's content with accounts rather than merging, so a second call leaves no
     * duplicate rows. The header then gets the new row count, for example 0 when no account is
     * loaded.
     */
    final void refreshList() {
        adapter.clear();
        adapter.addAll(accounts);
        adapter.notifyDataSetChanged();

        headerView.updateHeaderVisibility(adapter.getCount());
    }

    View.OnClickListener addClickListener = new AccountNotifyListTimePickClickListener(this);

    View.OnClickListener settingsClickListener = new AccountNotifyListPickClickListener(this);

    @Override
    protected void applyTheme(int theme) {
        super.applyTheme(theme);

        findViewById(R.id.root).setBackgroundDrawable(themeHelper.getDrawable(R.drawable.activity_background_theme_l));

        titleBar.applyTheme(theme);

        leftButton.setImageDrawable(themeHelper.getDrawable(R.drawable.btn_back_theme_l));

        // Header and rows are themed after the title bar; notifyDataSetChanged makes the adapter
        // rebuild the visible rows in the new theme.
        headerView.applyTheme();
        adapter.notifyDataSetChanged();
    }
}
