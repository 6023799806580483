/*
 * Runnable that OAuthManager.notifySuccess posts to the main thread; it delivers the auth code,
 * account email and token info to every listener.
 */
package com.syvafen.mail.helper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 通知监听器获取 access token 成功
 */
class SuccessNotifier implements Runnable {
    final String authCode;
    final String email;
    final OAuthManager manager;
    final GoogleOAuth2Info tokenInfo;

    SuccessNotifier(OAuthManager manager, String authCode, String email, GoogleOAuth2Info tokenInfo) {
        this.manager = manager;
        this.authCode = authCode;
        this.email = email;
        this.tokenInfo = tokenInfo;
    }

    @Override
    public void run() {
        // Loops over a snapshot of the listener set, so callbacks can change the set during
        // delivery.
        for (Iterator iter = new ArrayList<>(manager.listeners).iterator(); iter.hasNext(); ) {
            ((TokenListener) iter.next()).onSuccess(authCode, email, tokenInfo);
        }
    }
}
