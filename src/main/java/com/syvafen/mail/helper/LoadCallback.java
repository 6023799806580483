/*
 * Receives a loadMail outcome: failure, or account id, row id and message id.
 */
package com.syvafen.mail.helper;

public interface LoadCallback {
    void onFailed();

    void onSucceeded(long accountId, long rowId, String msgId);
}
