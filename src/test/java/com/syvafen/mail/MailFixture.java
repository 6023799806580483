/*
 * Starts a local GreenMail server with users alice and bob and three mails for alice, and builds
 * matching IMAP/SMTP accounts. save() stores an account through AccountManager and blocks until
 * the listener reports it. Tests create one fixture each and must call stop() afterwards.
 */
package com.syvafen.mail;

import java.util.Date;

import account.AccountManager;
import account.FlagsListener;
import app.mail.model.MutableAccount;
import app.mail.model.ReceiveServerType;
import app.mail.model.SendServerType;
import stubs.LocalMailServer;

/**
 * A GreenMail server on 127.0.0.1 with one user and a few messages, and the account for it as
 * the manual setup screen fills it in.
 */
public final class MailFixture {
    public static final String EMAIL = "alice@example.com";
    public static final String PASSWORD = "secret";

    public final LocalMailServer server;

    public MailFixture() throws Exception {
        // The account reads the ports back from imapPort() and smtpPort(), so it follows whatever
        // ports the started server uses.
        server = new LocalMailServer(0, 0).start();
        server.addUser(EMAIL, PASSWORD);
        server.addUser("bob@example.com", PASSWORD);
        // The mails are 60, 30 and 10 minutes old. Newest first, that gives "Holiday photos",
        // "Quarterly report", "Lunch on Friday", the order the list tests check.
        long now = System.currentTimeMillis();
        server.deliver(EMAIL, "Bob Stone", "bob@example.com", "Lunch on Friday", "Shall we meet at noon?",
                new Date(now - 3600000L));
        server.deliver(EMAIL, "王小明", "wang@example.com", "Quarterly report", "The report is attached.",
                new Date(now - 1800000L), new String[]{"report.txt", "numbers for the quarter"});
        server.deliver(EMAIL, "Carol Diaz", "carol@example.com", "Holiday photos", "Some pictures from the trip.",
                new Date(now - 600000L));
    }

    public void stop() {
        server.stop();
    }

    /** The account as ManualAccountSetupActivity fills it in: this server, no SSL. */
    public MutableAccount account() {
        MutableAccount account = new MutableAccount();
        account.emailAddrHeader = "alice";
        account.emailAddrTail = "example.com";
        account.displayName = "alice";
        account.signature = "";
        account.notificationSoundUri = "";
        account.receiveServerType = ReceiveServerType.IMAP;
        account.receiveServerAddr = LocalMailServer.HOST;
        account.receiveServerPort = server.imapPort();
        account.receiveServerLoginName = EMAIL;
        account.receivePassword = PASSWORD;
        account.sendServerType = SendServerType.SMTP;
        account.sendServerAddr = LocalMailServer.HOST;
        account.sendServerPort = server.smtpPort();
        account.sendServerLoginName = EMAIL;
        account.sendPassword = PASSWORD;
        return account;
    }

    /** Bob's account on the same server, the second account of tests with two. */
    public MutableAccount bobAccount() {
        // Bob keeps alice's server settings and PASSWORD, which matches the password bob was added
        // with.
        MutableAccount account = account();
        account.emailAddrHeader = account.displayName = "bob";
        account.receiveServerLoginName = account.sendServerLoginName = "bob@example.com";
        return account;
    }

    /** Saves the account through AccountManager and waits for its id. */
    public static long save(MutableAccount account) throws Exception {
        // -1 means "no answer yet". A failure stores the negated error code and a success stores
        // the new account id.
        final long[] id = {-1L};
        AccountManager manager = AccountManager.getInstance();
        FlagsListener listener = new FlagsListener() {
            @Override
            public void onFlagsUpdate(MutableAccount saved, int error) {
                // The check compares by identity, so only callbacks about this very object count.
                if (saved == account) {
                    id[0] = -error;
                }
            }

            @Override
            public void onFlagsUpdateByUid(MutableAccount saved, long accountId) {
                if (saved == account) {
                    id[0] = accountId;
                }
            }
        };
        // The listener is registered before saveSettings, so a quick callback cannot be missed,
        // and it is removed once the answer is in.
        manager.addSyncListener(listener);
        manager.saveSettings(account);
        Wait.until("the account to be saved", () -> id[0] != -1L);
        manager.removeSyncListener(listener);
        return id[0];
    }
}
