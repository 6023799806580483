package com.syvafen.mail;

import static org.junit.Assert.assertTrue;

import java.util.List;

import account.AccountMailCache;
import account.AccountManager;
import account.FolderCache;
import app.mail.model.AbstractMessage;
import app.mail.model.FolderType;
import app.mail.model.MailFolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreSmokeTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    @Test
    public void accountFoldersAndInbox() throws Exception {
        fixture = new MailFixture();
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        long id = MailFixture.save(fixture.account());
        assertTrue("saved: " + id, id > 0);
        FolderCache folders = FolderCache.getInstance(id);
        folders.requestRefresh();
        Wait.until("the folder list", () -> !folders.getFoldersByType(FolderType.INBOX).isEmpty());
        MailFolder inbox = folders.getFoldersByType(FolderType.INBOX).get(0);
        AccountMailCache cache = AccountMailCache.forAccount(id);
        Wait.until("the cache", cache::isReady);
        cache.loadMoreFolder(inbox.getRowId());
        Wait.until("the inbox", () -> cache.getMailsInFolder(inbox.getRowId()).size() == 3);
        List<AbstractMessage> mails = cache.getMailsInFolder(inbox.getRowId());
        System.out.println("MAILS " + mails);
    }
}
