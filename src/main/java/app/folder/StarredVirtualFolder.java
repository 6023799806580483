/*
 * Unified starred folder built from each account's StarredFolder rather than from server folders.
 * Its loadSpecialItems list is always empty, so FolderLoader.load posts load-done at once without
 * starting any MessageWatcher.
 */
package app.folder;

import account.AccountManager;
import app.mail.model.Account;
import com.syvafen.mail.R;
import com.syvafen.mail.application.LightMailApplication;

import java.util.ArrayList;
import java.util.List;

public final class StarredVirtualFolder extends VirtualFolder {

    public static StarredVirtualFolder create() {
        return new StarredVirtualFolder();
    }

    private StarredVirtualFolder() {
        super(-3L, -1L, FolderType.STARRED);
    }

    @Override
    protected List<ServerFolder> loadSpecialItems() {
        List<ServerFolder> res = new ArrayList<ServerFolder>();
        return res;
    }

    @Override
    protected List<ServerFolder> loadItems() {
        return loadSpecialItems();
    }

    @Override
    public boolean isSpecial() {
        // Returns false, where the other unified folders in this package return true.
        return false;
    }

    @Override
    public String getName() {
        return LightMailApplication.getInstance().getResources().getString(R.string.special_folder_name_starred);
    }

    @Override
    protected List<MailFolder> getChildFolders() {
        List<MailFolder> res = new ArrayList<MailFolder>();
        // Children follow the order AccountManager returns accounts, with at most one
        // StarredFolder per account.
        List<Account> accounts = AccountManager.getInstance().getAccounts();

        for (Account a : accounts) {
            // forAccount gives null for accounts that are not SingleAccount, and those are skipped.
            // Filtering then reaches each account's StarredFolder through VirtualFolder.filter.
            StarredFolder t = StarredFolder.forAccount(a.getAccountId());
            if (t != null) {
                res.add(t);
            }
        }
        return res;
    }

}
