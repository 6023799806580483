/*
 * Lists every account as a switch row beneath a "bcc myself" header. onCreate builds the title
 * bar, the list, its header and the adapter through dismissLoadingDialog. The base class calls
 * onAccountsLoaded once accounts are available; that callback copies the account list, registers a
 * folder listener and fills the adapter. onStop removes the listener, and refreshList rebuilds the
 * rows from the accounts field.
 */
package com.syvafen.mail.activity.settings;

import app.attachment.AddressSwitchAdapter;
import account.AccountChangeListener;
import app.mail.model.Account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.helper.AppLockManager;
import com.syvafen.mail.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public final class UpdateAccountBccEmailAddrActivity extends SettingsBaseAtLeastOneAccountLoadedActivity {
    /////////////////////////////////////////////////////////////////////////////
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, UpdateAccountBccEmailAddrActivity.class);
        activity.startActivity(intent);
    }
    /////////////////////////////////////////////////////////////////////////////


    @Override
    public boolean isAppLockRequired() {
        // Uses the app-wide protection check rather than a per-account one, because the screen
        // covers all accounts.
        return AppLockManager.INSTANCE.isProtectionRequired();
    }

    private ListView list = null;
    private TextView bccLabel;
    private TitleBar titleBar = null;
    private ImageView leftButton = null;
    private ImageView rightButton = null;

    private AddressSwitchAdapter adapter = null;

    /**
     * Empty until onAccountsLoaded replaces it; package access lets the listener classes in this
     * package read and replace it.
     */
    List<Account> accounts = new ArrayList<Account>( 0 );
    /**
     * Registered in onAccountsLoaded and removed in onStop.
     */
    private final AccountChangeListener accountListener2 = new BccEmailLoadListener(this);

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_settings_with_list );
        dismissLoadingDialog();
        setFlingListener( new BccEmailBackListener(this 
				));
    }

    @Override
    protected void onAccountsLoaded() {
        accounts = accountManager.getAccounts();
        // Added only after the list is fetched, so a change reported through it can rebuild from
        // real data.
        accountManager.addFolderListener( accountListener2 );
        refreshList();
    }
    @Override
    protected void onStop() {
        super.onStop();
        accountManager.removeFolderListener( accountListener2 );
    }
    //////////////////////////////////////////////////////////////////////////////////
    //                                       /                                      //
    //                                         Ui Part                              //
    //                                       /                                      //
    //////////////////////////////////////////////////////////////////////////////////
    private void dismissLoadingDialog(){
        initTitleBar();

        list = (ListView) findViewById(R.id.list);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so the root's layout parameters are lost; the explicit list-row
        // parameters below give the header its width and fixed height.
        View header = inflater.inflate(R.layout.listitem_settings_bcc_myself_header, null);

        bccLabel = (TextView) header.findViewById(R.id.bcc_label);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.listitem_settings_height));
        header.setLayoutParams(params);
        // The header is added before setAdapter, which older Android versions require for header
        // views.
        list.addHeaderView(header);

        adapter = new AddressSwitchAdapter(this);
        list.setAdapter(adapter);
    }
    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        leftButton = titleBar.getLeftBtn();
        rightButton = titleBar.getRightBtn();

        titleBar.setTitle(getString(R.string.settings_bcc_myself));
        leftButton.setOnClickListener(new BccEmailCloseClickListener(this));
        // Hidden because the screen has no confirm step.
        rightButton.setVisibility(View.GONE);
    }

    final void refreshList() {
        // Clearing first means a repeated load never duplicates rows; the list always mirrors the
        // accounts field.
        adapter.clear();
        adapter.addAll( accounts );
        adapter.notifyDataSetChanged();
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

        //bcc theme
        bccLabel.setTextColor(themeHelper.getColor(R.color.listitem_settings_tag_text_color_theme_l));

        // Rebinds the visible rows so they are drawn again under the new theme.
        this.adapter.notifyDataSetChanged();
    }
}
