package com.syvafen.mail.helper;

import app.mail.model.MutableAccount;

/**
 * Add account setup callback.
 */
public interface SetupCallback {

    /**
     * Fired when add account setup started.
     */
    void onSetupStart(String emailAddress, String password);

    /**
     * Fired when add account setup failed.
     */
    void onSetupFailed(String emailAddress, String password, int errId, MutableAccount account);

    /**
     * Fired when add account setup was successful.
     */
    void onSetupSuccess(String emailAddress, String password, MutableAccount account);
}
