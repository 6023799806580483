package com.syvafen.mail.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import account.AccountMailCache;
import account.AccountManager;
import account.FolderCache;
import app.mail.model.FolderType;
import app.mail.model.MutableAccount;
import com.syvafen.mail.MailFixture;
import com.syvafen.mail.Wait;

import org.robolectric.Robolectric;

/** The steps the compose tests share: an account on the fixture's server, and a composer started as its callers start it. */
final class ComposeScreen {
    private ComposeScreen() {
    }

    /** Saves the fixture's account and waits for its folders and its mail cache. */
    static long account(MailFixture fixture) throws Exception {
        return account(fixture.account());
    }

    /** Saves the account and waits for its folders and its mail cache. */
    static long account(MutableAccount account) throws Exception {
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        long id = MailFixture.save(account);
        FolderCache.getInstance(id).requestRefresh();
        Wait.until("the folders", () -> !FolderCache.getInstance(id).getFoldersByType(FolderType.INBOX).isEmpty());
        Wait.until("the mail cache", () -> AccountMailCache.forAccount(id).isReady());
        return id;
    }

    /** An activity to start the composer from, as MainActivity and the mail screens do. */
    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Builds the composer from the intent that host was asked to start, and waits until its items are drawn. */
    static MessageComposeActivity open(Activity host, int items) throws Exception {
        Intent start = shadowOf(host).getNextStartedActivity();
        MessageComposeActivity compose = Robolectric.buildActivity(MessageComposeActivity.class, start).setup().get();
        Wait.until("the composer", () -> compose.adapter.getCount() >= items && compose.listView.getChildCount() >= items);
        return compose;
    }

    static View find(View root, Class<?> type) {
        if (type.isInstance(root)) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
