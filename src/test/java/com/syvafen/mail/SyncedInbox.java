package com.syvafen.mail;

import account.AccountMailCache;
import account.AccountManager;
import account.FolderCache;
import app.mail.model.AbstractMessage;
import app.mail.model.FolderType;
import app.mail.model.MailFolder;

/** The fixture's account saved and its INBOX loaded, as the main screen leaves them. */
class SyncedInbox {
    final MailFixture fixture;
    final long accountId;
    final MailFolder inbox;
    final AccountMailCache cache;

    SyncedInbox() throws Exception {
        this(0);
    }

    /** extra: how many mails a test delivers more, through before(). */
    SyncedInbox(int extra) throws Exception {
        fixture = new MailFixture();
        before(fixture);
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        accountId = MailFixture.save(fixture.account());
        FolderCache folders = FolderCache.getInstance(accountId);
        folders.requestRefresh();
        Wait.until("the folder list", () -> !folders.getFoldersByType(FolderType.INBOX).isEmpty());
        inbox = folders.getFoldersByType(FolderType.INBOX).get(0);
        cache = AccountMailCache.forAccount(accountId);
        Wait.until("the cache", cache::isReady);
        cache.loadMoreFolder(inbox.getRowId());
        Wait.until("the inbox", () -> cache.getMailsInFolder(inbox.getRowId()).size() == 3 + extra);
    }

    /** Runs on the server before the account is synced. */
    void before(MailFixture fixture) throws Exception {
    }

    AbstractMessage mail(String subject) {
        for (AbstractMessage mail : cache.getMailsInFolder(inbox.getRowId())) {
            if (subject.equals(mail.getSubject())) {
                return mail;
            }
        }
        throw new AssertionError("no mail " + subject);
    }

    /** The flags of the mail with that subject in a folder of the server, or null when it isn't there. */
    jakarta.mail.Flags serverFlags(String folder, String subject) throws Exception {
        com.icegreen.greenmail.util.GreenMail mail = fixture.server.greenMail();
        com.icegreen.greenmail.imap.ImapHostManager host = mail.getManagers().getImapHostManager();
        com.icegreen.greenmail.store.MailFolder box = host.getFolder(mail.getUserManager().getUser(MailFixture.EMAIL), folder);
        for (com.icegreen.greenmail.store.StoredMessage m : box == null
                ? java.util.Collections.<com.icegreen.greenmail.store.StoredMessage>emptyList() : ServerMail.messages(box)) {
            if (subject.equals(m.getMimeMessage().getSubject())) {
                return m.getFlags();
            }
        }
        return null;
    }

    /** Loads the bodies of the inbox's mails as the message list does for the rows it shows. */
    void loadBodies() throws Exception {
        app.attachment2.MailContentCache contents = app.attachment2.MailContentCache.getInstance(accountId);
        for (AbstractMessage mail : cache.getMailsInFolder(inbox.getRowId())) {
            contents.loadContent(mail.getTitle(), true, mail.getFolderId(), mail.getFrom());
        }
        Wait.until("the bodies", () -> {
            for (AbstractMessage mail : cache.getMailsInFolder(inbox.getRowId())) {
                if (contents.getContent(mail.getTitle()) == null) return false;
            }
            return true;
        });
    }

    void stop() {
        fixture.stop();
    }
}
