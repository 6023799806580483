/*
 * Decides where to go after the guide or the splash screen. With at least one account, it calls
 * AccountMailCache.forAccount and FolderCache.getInstance for every account id and then starts
 * MainActivity. With no accounts, it starts AutoAccountSetupActivity.
 */
package com.syvafen.mail.guide;

import android.content.Context;

import com.syvafen.mail.activity.AutoAccountSetupActivity;
import com.syvafen.mail.activity.MainActivity;

import account.AccountMailCache;
import account.AccountManager;
import account.FolderCache;
import app.mail.model.Account;

/** 引导页面导航 */
class GuideNavigator {
    /** 导航到下一页 */
    static void navigateNext(Context context) {
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager.getAccounts().size() > 0) {
            // 检查是否存在账户，如果有，那么显示首页；否则进入引导添加账户的页面
            for (final Account account : accountManager.getAccounts()) {
                AccountMailCache.forAccount(account.getAccountId());
                FolderCache.getInstance(account.getAccountId());
            }
            MainActivity.start(context);
        } else {
            AutoAccountSetupActivity.start(context);
        }
    }
}
