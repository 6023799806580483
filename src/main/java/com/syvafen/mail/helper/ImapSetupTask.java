/*
 * Final fallback setup attempt. It builds incoming and outgoing candidate accounts from the
 * default server info for the domain, synchronously on the caller's thread, and checks all of them
 * through SetupTask.startChecks, or finishes with 1001 when either list is empty.
 */
package com.syvafen.mail.helper;

import mailserver.MailServersInfo;
import app.mail.model.MutableAccount;

import java.util.List;

/**
 * IMAP账户配置任务
 *
 */
public class ImapSetupTask extends SetupTask {
    final AccountSetupHelper manager;

    public ImapSetupTask(AccountSetupHelper manager, SetupAccount account) {
        super(manager, account);
        this.manager = manager;
    }

    public void start() {
        // 获取域名
        String domain = account.emailAddress.split("@", 2)[1];
        MailServersInfo providerInfo = AccountSetupHelper.getDefaultMailServersInfo(domain);
        List<MutableAccount> incomingAccounts = AccountSetupHelper.buildImapAccounts(account.emailAddress,
                account.password, providerInfo);
        List<MutableAccount> outgoingAccounts = AccountSetupHelper.buildSmtpAccounts(account.emailAddress,
                account.password, providerInfo);
        // Unlike AutoConfigResultRunnable, no four-candidate cap is applied here.
        if (!incomingAccounts.isEmpty() && !outgoingAccounts.isEmpty()) {
            startChecks(incomingAccounts, outgoingAccounts);
        } else {
            finish(1001, null);
        }
    }
}
