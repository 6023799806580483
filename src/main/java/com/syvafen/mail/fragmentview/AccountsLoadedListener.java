/*
 * Runs once when account syncing finishes. It looks up every account known to the fragment's
 * account manager and appends that account's mail cache to the fragment's bound list. It then
 * redraws the list and unregisters itself, so later sync completions do not append again.
 */
package com.syvafen.mail.fragmentview;

import account.AccountMailCache;
import account.SyncDoneListener;
import app.mail.model.Account;

import java.util.List;

class AccountsLoadedListener implements SyncDoneListener {
    final AccountListFragmentView fragment;

    AccountsLoadedListener(AccountListFragmentView fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDone() {
        List<Account> loaded = fragment.accountManager.getAccounts();
        for (Account a : loaded) {
            fragment.boundAccounts.add(AccountMailCache.forAccount(a.getAccountId()));
        }
        fragment.refreshView();                                                 // 刷新列表的内容
        fragment.accountManager.removeAccountListener(this);                    // 从监听器列表中移除当前的 AccountsLoadedListener 监听器对象
    }
}
