package app.folder;

import account.AccountManager;
import account.FolderCache;
import app.mail.model.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * One mail account in the account list. Its folders are its server folders and its starred mail.
 */
public final class SingleAccount extends MailAccount {

    private SingleAccount(long accountId) {
        super(accountId);
    }

    /**
     * Null when the account manager has no account with that id.
     */
    public static SingleAccount forId2(long accountId) {
        if (AccountManager.getInstance().getAccountById(accountId) == null) {
            return null;
        }
        return new SingleAccount(accountId);
    }

    /**
     * The e-mail address, or "" once the account is gone.
     */
    @Override
    public String getName() {
        Account account = AccountManager.getInstance().getAccountById(getId());
        if (account == null) {
            return "";
        }
        return account.getEmailAddrHeader() + "@" + account.getEmailAddrTail();
    }

    /**
     * The unread count of the account's inboxes; 0 hides the badge in the account list.
     */
    @Override
    public int getUnreadCount() {
        int count = 0;
        for (MailFolder folder : MailFolder.listByType(getId(), FolderType.INBOX)) {
            count += folder.getUnreadCount();
        }
        return count;
    }

    @Override
    public List<MailFolder> getFolders() {
        List<MailFolder> res = new ArrayList<MailFolder>();
        for (app.mail.model.MailFolder f : FolderCache.getInstance(getId()).getFolders()) {
            ServerFolder folder = ServerFolder.forMail(getId(), f.getRowId());
            if (folder != null) {
                res.add(folder);
            }
        }
        StarredFolder starred = StarredFolder.forAccount(getId());
        if (starred != null) {
            res.add(starred);
        }
        return res;
    }

    @Override
    public List<SingleAccount> getSubAccounts() {
        List<SingleAccount> res = new ArrayList<SingleAccount>(1);
        res.add(this);
        return res;
    }
}
