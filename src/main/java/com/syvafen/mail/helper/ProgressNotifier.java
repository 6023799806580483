/*
 * Runnable that OAuthManager.notifyProgress posts to the main thread; it reports a progress value
 * for one auth code to each listener.
 */
package com.syvafen.mail.helper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 通知监听器获取 access token 的进度
 */
class ProgressNotifier implements Runnable {
    final String authCode;
    final OAuthManager manager;
    final int progress;

    ProgressNotifier(OAuthManager manager, String authCode, int progress) {
        this.manager = manager;
        this.authCode = authCode;
        this.progress = progress;
    }

    @Override
    public void run() {
        // Copies the listener set first, so callbacks may register or unregister listeners without
        // disturbing this loop.
        Iterator iter = new ArrayList<>(manager.listeners).iterator();
        for (; iter.hasNext(); ) {
            TokenListener listener = (TokenListener) iter.next();
            listener.onProgress(authCode, progress);
        }
    }
}
