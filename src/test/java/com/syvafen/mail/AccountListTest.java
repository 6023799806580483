/*
 * Saves two accounts and fetches their folder lists from the fixture's server, then checks the
 * main screen. The account list shows an all-accounts row and then one row for each account. The
 * unified inbox shows three mails. Choosing the second account shows its empty inbox and its five
 * folders.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.syvafen.mail.activity.MainActivity;

import account.AccountManager;
import account.FolderCache;
import app.mail.model.FolderType;
import app.mail.model.MutableAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountListTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    /**
     * Saves the account and asks for a folder refresh, then waits until at least one inbox folder
     * exists, so the main screen has folders to show.
     */
    static long saveWithFolders(MutableAccount account) throws Exception {
        long id = MailFixture.save(account);
        FolderCache folders = FolderCache.getInstance(id);
        folders.requestRefresh();
        Wait.until("the folder list", () -> !folders.getFoldersByType(FolderType.INBOX).isEmpty());
        return id;
    }

    @Test
    public void twoAccountsShowTheUnifiedInboxAndEachAccountItsOwnFolders() throws Exception {
        fixture = new MailFixture();
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        saveWithFolders(fixture.account());
        saveWithFolders(fixture.bobAccount());
        MainActivity main = MainScreenTest.start();
        ListView accounts = main.findViewById(R.id.account_list);
        ListView folders = main.findViewById(R.id.folder_list);
        ListView messages = main.findViewById(R.id.message_list);
        assertEquals("[[All accounts], [alice@example.com], [bob@example.com]]", MainScreenTest.subjects(accounts).toString());
        Wait.until("the unified inbox", () -> MainScreenTest.subjects(messages).size() == 3);

        // Position 2 is the second account, after the all-accounts row at 0 and the first account
        // at 1.
        accounts.performItemClick(null, 2, 2);
        Wait.until("bob's empty inbox", () -> MainScreenTest.subjects(messages).isEmpty()
                && main.findViewById(R.id.empty).isShown());
        assertEquals("[[Inbox, ], [Starred, ], [Sent, ], [Drafts, ], [Trash, ]]", MainScreenTest.subjects(folders).toString());
    }
}
