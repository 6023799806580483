/*
 * First setup attempt, started by SetupAccount.startSetup. It builds candidate accounts from
 * locally held server info for the domain on the caller's thread and checks every one through
 * startChecks, or finishes with 1001 when either side has no candidate.
 */
package com.syvafen.mail.helper;

import mailserver.MailServersInfo;
import app.mail.model.MutableAccount;

import java.util.List;

/**
 *
 * POP3账户配置任务
 */
public class Pop3SetupTask extends SetupTask {
    final AccountSetupHelper manager;

    public Pop3SetupTask(AccountSetupHelper manager, SetupAccount account) {
        super(manager, account);
        this.manager = manager;
    }

    public void start() {
        // 获取域名
        String domain = account.emailAddress.split("@", 2)[1];
        MailServersInfo providerInfo = AccountSetupHelper.getLocalMailServersInfo(domain);
        List<MutableAccount> incomingAccounts = AccountSetupHelper.buildImapAccounts(account.emailAddress,
                account.password, providerInfo);
        List<MutableAccount> outgoingAccounts = AccountSetupHelper.buildSmtpAccounts(account.emailAddress,
                account.password, providerInfo);
        // Any result other than 0, 2002 or 2007 from this task makes SetupResultRunnable start
        // AutoConfigTask next.
        if (!incomingAccounts.isEmpty() && !outgoingAccounts.isEmpty()) {
            startChecks(incomingAccounts, outgoingAccounts);
        } else {
            finish(1001, null);
        }
    }
}
