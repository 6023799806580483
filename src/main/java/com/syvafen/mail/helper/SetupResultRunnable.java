/*
 * Decides what a finished setup attempt means: report success, report failure, or start the next
 * attempt in the POP3, auto-config, IMAP chain.
 */
package com.syvafen.mail.helper;

import app.mail.model.MutableAccount;

class SetupResultRunnable implements Runnable {
    final SetupAccount setup;
    final int code;
    final MutableAccount account;
    final SetupTask task;

    SetupResultRunnable(SetupAccount setup, int code, MutableAccount account, SetupTask task) {
        this.setup = setup;
        this.code = code;
        this.account = account;
        this.task = task;
    }

    @Override
    public void run() {
        // handled is set only when a final success or failure is reported, so later results are
        // ignored; fallback attempts leave it false.
        if (setup.handled) {
            return;
        }
        if (code == 0) {
            setup.handled = true;
            setup.manager.notifySetupSuccess(setup.emailAddress, setup.password, account);
        } else if (code == 2002
            || code == 2007) {
            setup.handled = true;
            setup.manager.notifySetupFailed(setup.emailAddress, setup.password, code, account);
        } else {
            // Any other code, such as 1001 or the partial 1002, moves on from POP3 to auto-config.
            if (task instanceof Pop3SetupTask) {
                // POP3配置失败
                new AutoConfigTask(setup.manager, setup)
                    .start();
            } else if (task instanceof AutoConfigTask) {
                // 自动配置失败
                if (account == null) {
                    // A null account, which AutoConfigResultRunnable sends with 1001 when no
                    // candidates were built, leads to the IMAP attempt.
                    new ImapSetupTask(setup.manager, setup)
                        .start();
                } else {
                    setup.handled = true;
                    setup.manager
                        .notifySetupFailed(setup.emailAddress, setup.password, code, account);
                }
            } else {
                setup.handled = true;
                setup.manager.notifySetupFailed(setup.emailAddress, setup.password, code, account);
            }
        }
    }
}
