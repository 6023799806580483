/*
 * Checks that the inbox cache loads newest mails first in pages and that loadNextPage fetches the
 * rest. The test saves the fixture's account and waits for the folder list and the cache to be
 * ready. It then loads the first page, and then the next page through a progress listener.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import account.AccountMailCache;
import account.AccountManager;
import account.FolderCache;
import account.ProgressListener;
import app.mail.model.AbstractMessage;
import app.mail.model.FolderType;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MailListTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    @Test
    public void theInboxRefreshesNewestFirstAndLoadsMore() throws Exception {
        fixture = new MailFixture();
        // 25 mails in all, each newer than the one delivered before it.
        long now = System.currentTimeMillis();
        // Mail i is (22 - i) seconds old, so "News 21" is the newest. All 22 are newer than the
        // fixture's three, which brings the total to 25.
        for (int i = 0; i < 22; i++) {
            fixture.server.deliver(MailFixture.EMAIL, "Dan", "dan@example.com", "News " + i, "text", new Date(now - (22 - i) * 1000L));
        }
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        long id = MailFixture.save(fixture.account());
        FolderCache folders = FolderCache.getInstance(id);
        folders.requestRefresh();
        Wait.until("the folder list", () -> !folders.getFoldersByType(FolderType.INBOX).isEmpty());
        long inbox = folders.getFoldersByType(FolderType.INBOX).get(0).getRowId();
        AccountMailCache cache = AccountMailCache.forAccount(id);
        Wait.until("the cache", cache::isReady);

        cache.loadMoreFolder(inbox);
        // The first page holds 20 mails, newest first. Index 0 is "News 21" and index 19 is "News
        // 2" (21 - 19).
        Wait.until("the first page", () -> cache.getMailsInFolder(inbox).size() >= 20);
        List<AbstractMessage> mails = cache.getMailsInFolder(inbox);
        assertEquals(20, mails.size());
        assertEquals("News 21", mails.get(0).getSubject());
        assertEquals("News 2", mails.get(19).getSubject());
        assertTrue("more on the server", cache.hasMoreOnServer(inbox));

        // -1 means "not called". An error is stored as 1000 + error so that it cannot be mistaken
        // for a count, and success stores the number of mails loaded.
        final int[] loaded = {-1};
        cache.addLoadMoreListener(new ProgressListener() {
            public void onProgress(long accountId, long folderId, int error) {
                loaded[0] = 1000 + error;
            }

            public void onProgressDetailed(long accountId, long folderId, int count, boolean more) {
                loaded[0] = count;
            }
        });
        cache.loadNextPage(inbox);
        Wait.until("the next page", () -> loaded[0] >= 0);
        assertEquals(25, cache.getMailsInFolder(inbox).size());
        // The last of the 25 is the oldest mail, the fixture's "Lunch on Friday" from an hour ago.
        assertEquals("Lunch on Friday", cache.getMailsInFolder(inbox).get(24).getSubject());
    }
}
