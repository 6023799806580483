/*
 * Replays setUpdateInfo on the main thread, where it is posted, so the version comparison and the
 * write happen there.
 */
package com.syvafen.mail.helper;

class SetUpdateInfoRunnable implements Runnable {
    final AppUpdateManager manager;
    final UpdateInfo info;

    SetUpdateInfoRunnable(AppUpdateManager manager, UpdateInfo info) {
        this.manager = manager;
        this.info = info;
    }

    @Override
    public void run() {
        this.manager.setUpdateInfo(this.info);
    }
}
