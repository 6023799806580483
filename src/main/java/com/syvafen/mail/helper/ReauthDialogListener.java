/*
 * Handles the settings button of the reauth dialog: it looks up the account, opens the matching
 * re-login screen and closes the shared dialog.
 */
package com.syvafen.mail.helper;

import android.app.Activity;

import com.syvafen.mail.activity.GoogleOAuth2Activity;
import com.syvafen.mail.activity.ManualAccountSetupActivity;

import app.dialog.ConfirmDialog;
import app.dialog.DialogButtonListener;
import app.mail.model.Account;

class ReauthDialogListener implements DialogButtonListener {
    final AuthErrorManager manager;
    final long accountId;
    final Activity activity;

    ReauthDialogListener(AuthErrorManager manager, long accountId, Activity activity) {
        this.manager = manager;
        this.accountId = accountId;
        this.activity = activity;
    }

    @Override
    public void onButtonClick(ConfirmDialog dialog, int action) {
        Account account = manager.accountManager.getAccountById(accountId);
        // OAuth accounts sign in again through Google, others go to manual setup
        if (account.getReceiveOAuthType() == null || account.getSendOAuthType() == null)
            ManualAccountSetupActivity.launchUpdateAccount(activity, accountId);
        else {
            // Both the receive and the send OAuth type must be set to reach this branch; a null in
            // either one goes to manual setup.
            String emailAddr = String.format("%s@%s", account.getEmailAddrHeader(), account.getEmailAddrTail());
            // Request code 1 is the one AuthErrorManager.onActivityResult checks before it stores
            // tokens.
            GoogleOAuth2Activity.launch(activity, emailAddr, 1);
        }
        if (manager.dialog != null)
            manager.dialog.cancel();
        // Cleared so the manager no longer points at a closed dialog; the next showReauthDialog
        // builds a new one.
        manager.dialog = null;
    }
}
