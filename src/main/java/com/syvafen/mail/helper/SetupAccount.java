/*
 * Holds a validated address and password for one account-setup run and routes its results.
 * startSetup begins the attempt chain with Pop3SetupTask. Each task's outcome is posted to
 * manager.mainHandler as a SetupResultRunnable, which uses handled to act on only one final
 * result.
 */
package com.syvafen.mail.helper;

import android.text.TextUtils;

import com.syvafen.mail.util.ValidatorUtils;

import app.mail.model.MutableAccount;

public class SetupAccount {
    public final String emailAddress;
    public final String password;

    final AccountSetupHelper manager;
    public boolean handled;

    public SetupAccount(AccountSetupHelper manager, String emailAddress, String password) {
        this.manager = manager;
        // Rejects empty or malformed addresses and empty passwords with IllegalArgumentException
        // before the address and password are stored.
        if (TextUtils.isEmpty(emailAddress) || !ValidatorUtils.isEmailAddress(emailAddress)) {
            throw new IllegalArgumentException("emailAddr is illegal!");
        }

        if (TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("password is illegal!");
        }
        this.emailAddress = emailAddress;
        this.password = password;
    }

    public void startSetup() {
        // 优先POP3
        new Pop3SetupTask(this.manager, this).start();
    }

    public void notifyResult(SetupTask task, int checkResult, MutableAccount resultAccount) {
        this.manager.mainHandler.post(new SetupResultRunnable(this,
                checkResult, resultAccount, task));
    }

    public void notifyCancelled(SetupTask task) {
        this.manager.mainHandler.post(new OnceCallbackTask(this));
    }

}
