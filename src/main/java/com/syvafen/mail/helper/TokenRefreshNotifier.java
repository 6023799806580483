/*
 * Main-thread task that copies an account holder's current access and refresh tokens into that
 * account's login record for the given protocol.
 */
package com.syvafen.mail.helper;

import account.AccountManager;
import app.mail.model.OAuthType;
import mail.protocol.ProtocolType;

/**
 * 通知账户管理器更新 token
 */
class TokenRefreshNotifier implements Runnable {
    final ProtocolType type;
    final AccountTokenManager manager;

    TokenRefreshNotifier(AccountTokenManager manager, ProtocolType type) {
        this.manager = manager;
        this.type = type;
    }

    @Override
    public void run() {
        // The local manager shadows the field, so this.manager below is the AccountTokenManager;
        // its tokens are read when this runs, not when it was posted.
        AccountManager manager = AccountManager.getInstance();
        // 按协议类型更新账户的收信或发信登录信息
        if (ProtocolType.IMAP.equals(this.type)) {
            manager.setReceiveServerLogin(this.manager.accountId, OAuthType.GMAIL, this.manager.accessToken,
                    this.manager.refreshToken);
        } else if (ProtocolType.SMTP.equals(this.type)) {
            manager.setSendServerLogin(this.manager.accountId, OAuthType.GMAIL, this.manager.accessToken,
                    this.manager.refreshToken);
        }
    }
}
