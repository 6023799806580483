package com.syvafen.mail.activity.settings;

import android.app.Dialog;
import android.os.Bundle;

import com.syvafen.mail.R;
import com.syvafen.mail.activity.BaseActivity;

import account.AccountManager;
import account.SyncDoneListener;
import app.dialog.WaitingDialog;

/**
 * So far all of the settings Activity needs the Account settings loaded.
 * This class enforce that.
 *
 * If the Account settings are not loaded, a loading dialog is shown until they are.
 */
public abstract class SettingsBaseAtLeastOneAccountLoadedActivity extends BaseActivity {

    protected AccountManager accountManager = null;
    /**
     * Registered only while the accounts are still loading.
     */
    final SyncDoneListener accountListener = new AccountRemovedCallback(this);
    private Dialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountManager = AccountManager.getInstance();
    }

    @Override
    protected final void onStart() {
        super.onStart();

        // Runs on every start. If the accounts are not loaded yet, a cancelable waiting dialog is
        // shown and the setup waits for the account listener; otherwise onAccountsLoaded runs at once.
        if (!accountManager.isLoaded()) {
            // Closes any dialog left from an earlier start, so at most one dialog is ever
            // referenced.
            dismissAccountLoadingDialog();
            loadingDialog = new WaitingDialog(this);
            ((WaitingDialog) loadingDialog).setPrompt(getString(R.string.loading));
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnCancelListener(new SettingsCancelListener(this));
            loadingDialog.show();

            accountManager.addAccountListener(accountListener);
        } else {
            onAccountsLoaded();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a still-open dialog from outliving the activity's window.
        dismissAccountLoadingDialog();
        accountManager.removeAccountListener(accountListener);
    }

    void dismissAccountLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Called once the AccountManager has the accounts loaded, so the related views can be set up.
     */
    protected abstract void onAccountsLoaded();
}
