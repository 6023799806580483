package com.syvafen.mail.helper;

/**
 * Told on the main thread when an update check has finished.
 */
public interface BccAccountListener {
    void onCheckFinished();
}
