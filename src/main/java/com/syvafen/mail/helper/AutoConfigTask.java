/*
 * Setup attempt that looks up server info for the address's domain on a separate thread named
 * auto-account-setup. It then posts AutoConfigResultRunnable to manager.mainHandler to build
 * candidates and start checks.
 */
package com.syvafen.mail.helper;

import com.syvafen.mail.util.ThreadPools;

import mailserver.MailServersInfo;

/**
 * 自动配置账户任务（在新线程中获取服务器信息）
 *
 */
public class AutoConfigTask extends SetupTask implements Runnable {
    final AccountSetupHelper manager;

    public AutoConfigTask(AccountSetupHelper manager, SetupAccount account) {
        super(manager, account);
        this.manager = manager;
    }

    public void start() {
        ThreadPools.executeInNewThread(this, "auto-account-setup");
    }

    @Override
    public void run() {
        // 获取域名
        String domain = account.emailAddress.split("@", 2)[1];
        // The domain is the text after the first @, and limit 2 keeps any later @ in it, so a@b@c
        // gives b@c; the lookup runs on the worker thread.
        MailServersInfo providerInfo = AccountSetupHelper.getRemoteMailServersInfo(domain);
        this.manager.mainHandler.post(new AutoConfigResultRunnable(this, providerInfo));
    }
}
