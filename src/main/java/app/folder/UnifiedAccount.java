/*
 * Represents all accounts at once under account id -1. Its folder list is the seven virtual
 * folders, and its unread count is that of the merged inbox. Its sub-accounts are a SingleAccount
 * for each account the manager lists that forId2 still resolves.
 */
package app.folder;

import account.AccountManager;
import app.mail.model.Account;
import com.syvafen.mail.R;
import com.syvafen.mail.application.LightMailApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * All accounts together (id -1). Its folders are the virtual folders that merge one kind of
 * folder across the accounts.
 */
public final class UnifiedAccount extends MailAccount {

    private UnifiedAccount() {
        super(-1L);
    }

    public static UnifiedAccount create() {
        return new UnifiedAccount();
    }

    @Override
    public String getName() {
        return LightMailApplication.getInstance().getResources().getString(R.string.unified_account_name);
    }

    /**
     * The unread count of all inboxes.
     */
    @Override
    public int getUnreadCount() {
        return InboxFolder.create().getUnreadCount();
    }

    @Override
    public List<MailFolder> getFolders() {
        // The list order here is the order shown in the folder list. The folders are made anew on
        // each call, and MailFolder.equals still lets them match running loads and refreshes.
        List<MailFolder> res = new ArrayList<MailFolder>();
        res.add(InboxFolder.create());
        res.add(StarredVirtualFolder.create());
        res.add(SentFolder.create());
        res.add(DraftsFolder.create());
        res.add(ArchiveFolder.create());
        res.add(SpamFolder.create());
        res.add(TrashFolder.create());
        return res;
    }

    @Override
    public List<SingleAccount> getSubAccounts() {
        List<SingleAccount> res = new ArrayList<SingleAccount>();
        for (Account a : AccountManager.getInstance().getAccounts()) {
            SingleAccount account = SingleAccount.forId2(a.getAccountId());
            // forId2 returns null for an id the manager no longer knows, and such accounts are
            // skipped.
            if (account != null) {
                res.add(account);
            }
        }
        return res;
    }
}
