package com.syvafen.mail;

import account.AccountMailCache;
import account.AccountManager;
import account.FolderCache;
import app.mail.model.AbstractMessage;
import app.mail.model.FolderType;
import app.mail.model.MailFolder;

/** The fixture's account saved and its INBOX loaded, as the main screen leaves them. */
final class SyncedInbox {
    final MailFixture fixture;
    final long accountId;
    final MailFolder inbox;
    final AccountMailCache cache;

    SyncedInbox() throws Exception {
        fixture = new MailFixture();
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        accountId = MailFixture.save(fixture.account());
        FolderCache folders = FolderCache.getInstance(accountId);
        folders.requestRefresh();
        Wait.until("the folder list", () -> !folders.getFoldersByType(FolderType.INBOX).isEmpty());
        inbox = folders.getFoldersByType(FolderType.INBOX).get(0);
        cache = AccountMailCache.forAccount(accountId);
        Wait.until("the cache", cache::isReady);
        cache.loadMoreFolder(inbox.getRowId());
        Wait.until("the inbox", () -> cache.getMailsInFolder(inbox.getRowId()).size() == 3);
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
                ? java.util.Collections.<com.icegreen.greenmail.store.StoredMessage>emptyList() : box.getMessages()) {
            if (subject.equals(m.getMimeMessage().getSubject())) {
                return m.getFlags();
            }
        }
        return null;
    }

    void stop() {
        fixture.stop();
    }
}
