/*
 * Runnable that OAuthManager.notifyError posts to the main thread; it passes the auth code and
 * error code to every registered listener.
 */
package com.syvafen.mail.helper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 通知监听器获取 access token 中出现错误
 */
class ErrorNotifier implements Runnable {
    final String authCode;
    final int errorCode;
    final OAuthManager manager;

    ErrorNotifier(OAuthManager manager, String authCode, int errorCode) {
        this.manager = manager;
        this.authCode = authCode;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        // Iterates over a copy, so a listener may add or remove listeners inside its callback
        // without disturbing this loop.
        for (Iterator iter = new ArrayList<>(manager.listeners).iterator(); iter.hasNext(); ) {
            ((TokenListener) iter.next()).onError(authCode, errorCode);
        }
    }
}
