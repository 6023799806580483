/*
 * Runnable that sends a mail address and its server info to MailServerRpc.updateMailServers, so
 * the call runs on whatever thread executes the runnable.
 */
package com.syvafen.mail.helper;

import mailserver.MailServerRpc;
import mailserver.MailServersInfo;

/**
 * 调用 {@link MailServerRpc#updateMailServers(String, MailServersInfo)} 更新邮箱的服务器信息。
 */
class ProviderLookupRunnable implements Runnable {
    final AccountSetupHelper manager;
    final String email;
    final MailServersInfo providerInfo;

    ProviderLookupRunnable(AccountSetupHelper manager, String email, MailServersInfo providerInfo) {
        this.manager = manager;
        this.email = email;
        this.providerInfo = providerInfo;
    }

    @Override
    public void run() {
        MailServerRpc.updateMailServers(email, providerInfo);
    }
}
