/*
 * Runs the second half of automatic configuration after AutoConfigTask has fetched remote server
 * info. It builds incoming and outgoing candidate accounts from that info, then does one of three
 * things: it aborts, it finishes with 1001 when either candidate list is empty, or it starts
 * checks on at most four candidates per side.
 */
package com.syvafen.mail.helper;

import app.config.MailConfig;
import mailserver.MailServersInfo;
import app.mail.model.MutableAccount;

import java.util.List;

class AutoConfigResultRunnable implements Runnable {
    final AutoConfigTask task;
    final MailServersInfo providerInfo;

    AutoConfigResultRunnable(AutoConfigTask task, MailServersInfo providerInfo) {
        this.task = task;
        this.providerInfo = providerInfo;
    }

    @Override
    public void run() {
        List<MutableAccount> incomingAccounts =
                AccountSetupHelper.buildImapAccounts(task.account.emailAddress,
                        task.account.password, providerInfo);

        List<MutableAccount> outgoingAccounts = AccountSetupHelper
                .buildSmtpAccounts(task.account.emailAddress, task.account.password,
                        providerInfo);

        if (!incomingAccounts.isEmpty() && !outgoingAccounts.isEmpty()) {

            if (MailConfig.isOverseas
                    && task.manager
                    .isGmailImapHost(incomingAccounts.get(0).receiveServerAddr)) {
                // 海外版且收信主机为 Gmail IMAP 时中止配置
                task.abort();
            } else {
                // 收信、发信候选各最多验证 4 个
                List<MutableAccount> incomingSubset = null;
                List<MutableAccount> outgoingSubset = null;
                // subList returns a view of the first four, so with 6 incoming and 3 outgoing
                // candidates the first 4 and all 3 are checked; element 0 stays the default in
                // startChecks either way.
                if (incomingAccounts.size() > 4) {
                    incomingSubset = incomingAccounts.subList(0, 4);
                } else {
                    incomingSubset = incomingAccounts;
                }
                if (outgoingAccounts.size() > 4) {
                    outgoingSubset = outgoingAccounts.subList(0, 4);
                } else {
                    outgoingSubset = outgoingAccounts;
                }
                task.startChecks(incomingSubset, outgoingSubset);
            }
        } else {
            // A 1001 with a null account makes SetupResultRunnable fall back to ImapSetupTask.
            task.finish(1001, null);
        }
    }
}
