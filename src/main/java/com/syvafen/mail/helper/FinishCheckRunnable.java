/*
 * Runs on the main thread after a check, clearing checking so a new check can start and then
 * calling onCheckFinished on each listener.
 */
package com.syvafen.mail.helper;

import java.util.ArrayList;
import java.util.Iterator;

class FinishCheckRunnable implements Runnable {
    final AppUpdateManager manager;

    FinishCheckRunnable(AppUpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.checking = false;
        // Iterates a copy so a listener may add or remove listeners in its callback without a
        // ConcurrentModificationException.
        Iterator lockengine = (new ArrayList(manager.listeners)).iterator();
        while (lockengine.hasNext()) {
            ((BccAccountListener) lockengine.next()).onCheckFinished();
        }
    }
}
