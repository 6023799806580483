package com.syvafen.mail;

import static org.junit.Assert.assertFalse;

import android.database.DatabaseUtils;

import account.AccountManager;
import account.FolderCache;
import app.attachment2.ContentListener;
import app.attachment2.MailContentCache;
import app.database.DatabaseHelper;
import app.mail.model.AbstractMessage;
import app.mail.model.MessageDetail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Removing an account, as its settings screen does, clears what was kept for it. */
@RunWith(RobolectricTestRunner.class)
public class AccountDeleteTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    static long rows(String table, long accountId) {
        return DatabaseUtils.queryNumEntries(DatabaseHelper.getDatabase(), table, "account_id=?",
                new String[]{String.valueOf(accountId)});
    }

    @Test
    public void theAccountsMailsFoldersAndContentsAreCleared() throws Exception {
        fixture = new MailFixture();
        Inbox inbox = Inbox.open(fixture);
        long id = inbox.accountId;
        AbstractMessage report = inbox.mail("Quarterly report");
        MailContentCache contents = MailContentCache.getInstance(id);
        final boolean[] read = {false};
        contents.addContentListener(new ContentListener() {
            public void onLoaded(long requestTime, String msgId, MessageDetail content) {
                read[0] = true;
            }

            public void onFailed(long requestTime, String msgId, int error) {
            }
        });
        contents.loadContent(report.getTitle(), true, report.getFolderId(), report.getFrom());
        Wait.until("the body stored", () -> read[0] && rows("msgid_main_content", id) > 0 && rows("remote_mail", id) > 0);

        AccountManager.getInstance().deleteAccount(id);
        Wait.until("the rows cleared", () -> rows("remote_mail", id) == 0
                && rows("folder", id) == 0 && rows("msgid_main_content", id) == 0 && rows("msgid_attachment", id) == 0);
        assertFalse(FolderCache.getInstance(id).hasFolder(inbox.rowId));
    }
}
