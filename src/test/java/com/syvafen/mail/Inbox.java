package com.syvafen.mail;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;

import account.AccountMailCache;
import account.AccountManager;
import account.FolderCache;
import app.mail.model.AbstractMessage;
import app.mail.model.FolderType;
import app.mail.model.LoadMode;
import app.mail.model.MailAddress;
import app.mail.model.MailRelativeType;
import app.mail.model.MutableAccount;

/** The fixture's account saved, its folders listed and its INBOX loaded, as the main screen gets there. */
public final class Inbox {
    public final long accountId;
    final FolderCache folders;
    final AccountMailCache cache;
    public final long rowId;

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

    public static Inbox open(MailFixture fixture) throws Exception {
        return open(fixture.account());
    }

    static Inbox open(MutableAccount account) throws Exception {
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        return new Inbox(MailFixture.save(account));
    }

    long folder(FolderType type) {
        return folders.getFoldersByType(type).get(0).getRowId();
    }

    /** The inbox mail with this subject, as the list shows it. */
    public AbstractMessage mail(String subject) {
        for (AbstractMessage message : cache.getMailsInFolder(rowId)) {
            if (message.getSubject().equals(subject)) return message;
        }
        return null;
    }

    /** Sends a new mail to Bob through the cache, as the composer hands it over; returns its folder and key. */
    Pair<Long, String> sendToBob(String subject, String text) {
        return cache.sendMail(MailRelativeType.NEW_MAIL, -1L, null,
                Collections.singletonList(new MailAddress("Bob Stone", "bob", "example.com")),
                new ArrayList<MailAddress>(), new ArrayList<MailAddress>(), subject, text, "", false,
                new ArrayList<>(), LoadMode.Original, null, null, null, null, null, null, null, 0, null, null,
                new ArrayList<String>());
    }
}
