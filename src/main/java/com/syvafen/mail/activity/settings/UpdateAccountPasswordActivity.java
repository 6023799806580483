/*
 * Lists every account as a switch row below an AllAccountsHeaderView header, under the password
 * title. onCreate builds the title bar, list, header and adapter through dismissLoadingDialog. The
 * base class calls onAccountsLoaded once accounts are available, which copies the list, registers
 * a folder listener and rebuilds the rows; onStop removes the listener. After each rebuild the
 * header is told the row count so it can update its visibility.
 */
package com.syvafen.mail.activity.settings;

import app.attachment.FlagSwitchAdapter;
import account.AccountChangeListener;
import app.mail.model.Account;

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

public final class UpdateAccountPasswordActivity extends SettingsBaseAtLeastOneAccountLoadedActivity {
    /////////////////////////////////////////////////////////////////////////////
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, UpdateAccountPasswordActivity.class);
        activity.startActivity(intent);
    }
    /////////////////////////////////////////////////////////////////////////////


    @Override
    public boolean isAppLockRequired() {
        // Uses the app-wide protection check, since the screen covers all accounts.
        return AppLockManager.INSTANCE.isProtectionRequired();
    }

    ListView list = null;
    private AllAccountsHeaderView headerView = null;
    private TitleBar titleBar = null;
    private ImageView leftButton = null;
    private ImageView rightButton = null;

    private FlagSwitchAdapter adapter = null;

    /**
     * Empty until onAccountsLoaded fills it; package access lets the listener classes here read
     * it.
     */
    List<Account> accounts = new ArrayList<Account>( 0 );
    /**
     * Registered in onAccountsLoaded and removed in onStop.
     */
    private final AccountChangeListener accountListener3 = new PasswordLoadListener(this);

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_settings_with_list );
        dismissLoadingDialog();
        setFlingListener( new PasswordBackListener( this ));
    }

    @Override
    protected void onAccountsLoaded() {
        accounts = accountManager.getAccounts();
        accountManager.addFolderListener( accountListener3 );

        refreshList();
    }
    @Override
    protected void onStop() {
        super.onStop();
        accountManager.removeFolderListener( accountListener3 );
    }
    //////////////////////////////////////////////////////////////////////////////////
    //                                       /                                      //
    //                                         Ui Part                              //
    //                                       /                                      //
    //////////////////////////////////////////////////////////////////////////////////
    private void dismissLoadingDialog() {
        initTitleBar();

        list = (ListView) findViewById(R.id.list);
        headerView = new AllAccountsHeaderView(this, this);
        // Passing false makes the header non-selectable, so taps on it do not count as list item
        // clicks.
        list.addHeaderView(headerView, null, false);

        adapter = new FlagSwitchAdapter(this);
        list.setAdapter(adapter);
    }
    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        leftButton = titleBar.getLeftBtn();
        rightButton = titleBar.getRightBtn();

        titleBar.setTitle(getString(R.string.settings_set_passwd_title));
        leftButton.setOnClickListener(new PasswordCloseClickListener(this));
        // Hidden because the screen has no confirm step.
        rightButton.setVisibility(View.GONE);
    }

    final void refreshList() {
        adapter.clear();
        adapter.addAll(accounts);
        adapter.notifyDataSetChanged();
        // Runs after the adapter is refilled, so the count given is the number of accounts; the
        // header sits in the ListView, not the adapter, and is not counted.
        headerView.updateVisibility(adapter.getCount());
    }
    /////////////////////////////////////////////////////////////////////////////////////////
    //                                         APPLY THEME IN JAVA CODE                    //
    /////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void applyTheme(int theme) {
        super.applyTheme(theme);

        findViewById(R.id.root).setBackgroundDrawable(
                themeHelper.getDrawable(R.drawable.activity_background_theme_l));
        titleBar.applyTheme(theme);
        leftButton.setImageDrawable(themeHelper.getDrawable(R.drawable.btn_back_theme_l));

        // The header themes itself, and the adapter is then told to rebind its rows.
        headerView.applyTheme();
        this.adapter.notifyDataSetChanged();
    }
}
