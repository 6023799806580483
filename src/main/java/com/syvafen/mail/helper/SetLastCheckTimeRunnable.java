/*
 * Replays setLastCheckTime on the main thread, where it is posted, so the field and AppSettings
 * are written there.
 */
package com.syvafen.mail.helper;

class SetLastCheckTimeRunnable implements Runnable {
    final AppUpdateManager manager;
    final long time;

    SetLastCheckTimeRunnable(AppUpdateManager manager, long time) {
        this.manager = manager;
        this.time = time;
    }

    @Override
    public void run() {
        this.manager.setLastCheckTime(this.time);
    }
}
