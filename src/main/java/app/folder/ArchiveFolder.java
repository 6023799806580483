package app.folder;

import account.AccountManager;
import account.FolderCache;
import app.mail.model.Account;
import com.syvafen.mail.R;
import com.syvafen.mail.application.LightMailApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Archive folders of every account shown as one list.
 */
public final class ArchiveFolder extends VirtualFolder {

    public static ArchiveFolder create() {
        return new ArchiveFolder();
    }

    private ArchiveFolder() {
        super(-6L, -1L, FolderType.ARCHIVE);
    }

    @Override
    protected List<ServerFolder> loadSpecialItems() {
        List<ServerFolder> res = new ArrayList<ServerFolder>();
        for (MailFolder f : getChildFolders()) {
            // The cast holds because getChildFolders adds only ServerFolders.
            res.add((ServerFolder) f);
        }
        return res;
    }

    @Override
    protected List<ServerFolder> loadItems() {
        return loadSpecialItems();
    }

    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    protected List<MailFolder> getChildFolders() {
        List<MailFolder> res = new ArrayList<MailFolder>();
        List<Account> accounts = AccountManager.getInstance().getAccounts();

        for (Account a : accounts) {
            List<app.mail.model.MailFolder> cd = FolderCache.getInstance(a.getAccountId()).getFoldersByType(app.mail.model.FolderType.ARCHIVE);
            for (app.mail.model.MailFolder fd : cd) {
                // forMail gives null when the account is not a SingleAccount or the folder is gone
                // from the cache, and those are skipped. An account with several archive folders
                // adds each one.
                ServerFolder t = ServerFolder.forMail(fd.getAccountId(), fd.getRowId());
                if (t != null) {
                    res.add(t);
                }
            }
        }
        return res;
    }

    @Override
    public String getName() {
        return LightMailApplication.getInstance().getResources().getString(R.string.special_folder_name_archive);
    }
}
