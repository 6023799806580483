package com.syvafen.mail;

import account.AccountMailCache;
import account.AccountManager;
import account.FolderCache;
import app.mail.model.AbstractMessage;
import app.mail.model.FolderType;

/** The fixture's account saved, its folders listed and its INBOX loaded, as the main screen gets there. */
final class Inbox {
    final long accountId;
    final FolderCache folders;
    final AccountMailCache cache;
    final long rowId;

    private Inbox(long accountId) throws Exception {
        this.accountId = accountId;
        folders = FolderCache.getInstance(accountId);
        folders.requestRefresh();
        Wait.until("the folder list", () -> !folders.getFoldersByType(FolderType.TRASH).isEmpty());
        rowId = folders.getFoldersByType(FolderType.INBOX).get(0).getRowId();
        cache = AccountMailCache.forAccount(accountId);
        Wait.until("the cache", cache::isReady);
        cache.loadMoreFolder(rowId);
        Wait.until("the inbox", () -> cache.getMailsInFolder(rowId).size() == 3);
    }

    static Inbox open(MailFixture fixture) throws Exception {
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        return new Inbox(MailFixture.save(fixture.account()));
    }

    long folder(FolderType type) {
        return folders.getFoldersByType(type).get(0).getRowId();
    }

    /** The inbox mail with this subject, as the list shows it. */
    AbstractMessage mail(String subject) {
        for (AbstractMessage message : cache.getMailsInFolder(rowId)) {
            if (message.getSubject().equals(subject)) return message;
        }
        return null;
    }
}
