/*
 * Runs after folders of the migrated accounts are refreshed, and applies the rest of the snapshot:
 * the default account, the lock password, a folder-cache refresh for every current account, and
 * the disabled push addresses. It then passes the same snapshot to deleteOldData so that the
 * legacy files are removed.
 */
package com.syvafen.mail.helper.datamigration;

import android.text.TextUtils;

import com.syvafen.mail.helper.AppLockManager;
import com.syvafen.mail.helper.CompletionListener;

import account.AccountManager;
import account.FolderCache;
import app.database.AppSettings;
import app.mail.model.Account;
import app.mail.model.MutableAccount;

class MigrateAccountsCallback implements CompletionListener{
	
	final MigrateAccountsTask task;	
	
	MigrateAccountsCallback(MigrateAccountsTask task) {
		super();
		this.task = task;
	}

	@Override
	public void onComplete() {
	    MutableAccount defaultAccount = null;
        // The default account is looked up by uuid in the snapshot map, then matched in the
        // account manager by its email header and tail; if the uuid is empty or unknown, the
        // default is left unchanged.
        if (!TextUtils.isEmpty(task.data.defaultAccountUuid)) {
            defaultAccount = task.data.accounts.get(task.data.defaultAccountUuid);
        }
        if (defaultAccount != null) {
            AccountManager.getInstance().setDefaultAccountByEmail(
                    defaultAccount.emailAddrHeader, defaultAccount.emailAddrTail);
        }
        if (!TextUtils.isEmpty(task.data.lockPassword)) {
            AppLockManager.INSTANCE.setPassword(task.data.lockPassword);
        }
        for (Account account : AccountManager.getInstance().getAccounts()) {
            FolderCache cache = FolderCache.getInstance(account.getAccountId());
            cache.requestRefresh();
        }
        AppSettings.getInstance().disablePushAccounts(task.data.disabledPushEmails);
        this.task.manager.deleteOldData(this.task.data);
	}
}
