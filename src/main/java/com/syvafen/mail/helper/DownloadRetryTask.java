package com.syvafen.mail.helper;

import app.mail.model.MutableAccount;
import account.AccountManager;

/**
 * Checks the receive and send servers of an account, retrying on failure.
 */
class DownloadRetryTask implements Runnable {
    final AccountSetupHelper callback;
    final MutableAccount request;

    DownloadRetryTask(AccountSetupHelper callback, MutableAccount request) {
        this.callback = callback;
        this.request = request;
    }

    /**
     * Makes two attempts, the first immediately and the second after 2 s. A receive check that
     * passed is not repeated; only the send check runs again. An interrupted sleep is ignored and
     * the attempt still runs.
     */
    @Override public void run() {
        boolean receiveSuccess = false;
        int code = 0;
        final int NUM_RETRIES = 2;

        for (int i = 0; i < NUM_RETRIES; i++) {
            try {
                // 0s, 2s
                Thread.sleep(i * 2000);
            } catch (InterruptedException e) {
            }

            if (!receiveSuccess) {
                code = AccountManager.checkReceiveServer(request);

                if (code == 0) {
                    receiveSuccess = true;
                }
            } else {
                code = 0;
            }

            if (code == 0) {
                code = AccountManager.checkSendServer(request);
            }

            if (code == 0) {
                // success!
                callback.notifyCheckSucceeded(request);

                return;
            }
            // otherwise, fall through & retry (as long as retries remain)
        }

        // if we get here, the last attempt failed
        callback.notifyCheckFailed(request, code);
    }
}
