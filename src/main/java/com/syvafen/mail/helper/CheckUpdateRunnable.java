/*
 * Does the network half of an update check on the serial pool, then hands the result back to
 * AppUpdateManager.
 */
package com.syvafen.mail.helper;

import mailserver.MailServerRpc;

class CheckUpdateRunnable implements Runnable {
    final AppUpdateManager manager;
    final boolean auto;

    CheckUpdateRunnable(AppUpdateManager manager, boolean auto) {
        this.manager = manager;
        this.auto = auto;
    }

    @Override
    public void run() {
        mailserver.UpdateInfo res;
        res = MailServerRpc.checkUpdate(this.auto);
        // A null result leaves the stored info alone but still records the check time and finishes
        // the check, so checking is cleared even when no info comes back.
        if (res != null) {
            this.manager.setUpdateInfo(new UpdateInfo(res, UpdateChoice.NONE));
        }

        this.manager.setLastCheckTime(System.currentTimeMillis());
        this.manager.notifyCheckFinished();
    }
}
