package com.syvafen.mail.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import account.AccountMailCache;
import account.AccountManager;
import account.FolderCache;
import app.attachment.RecipientType;
import app.mail.model.FolderType;
import app.mail.model.MailAddress;
import app.mail.model.MutableAccount;
import com.icegreen.greenmail.store.MailFolder;
import com.syvafen.mail.MailFixture;
import com.syvafen.mail.R;
import com.syvafen.mail.Wait;
import com.syvafen.mail.widget.TitleBar;

import jakarta.mail.internet.MimeMessage;

import org.robolectric.Robolectric;

/** The steps the compose tests share: an account on the fixture's server, and a composer started as its callers start it. */
public final class ComposeScreen {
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

    /** Builds a reply's or forward's composer from host's intent, and waits until it quotes the original. */
    static MessageComposeActivity openQuoting(Activity host) throws Exception {
        MessageComposeActivity compose = open(host, 3);
        Wait.until("the quotation", () -> ((app.folder.TextItem) compose.adapter.getItem(2)).getText() != null);
        return compose;
    }

    /** A new mail to the account, started as the bottom bar starts it. */
    static MessageComposeActivity blank(long accountId) throws Exception {
        Activity host = host();
        MessageComposeActivity.startBlank(host, accountId);
        return open(host, 2);
    }

    /** Addresses the mail to Bob, as the contact picker hands him back. */
    static void toBob(MessageComposeActivity compose) {
        ArrayList<MailAddress> to = new ArrayList<>();
        to.add(new MailAddress("Bob", "bob", "example.com"));
        compose.adapter.setRecipients(to, RecipientType.TO);
    }

    /** Taps the title bar's send button. */
    static void send(MessageComposeActivity compose) {
        ((TitleBar) compose.findViewById(R.id.activity_msg_compose_titlebar)).getRightBtn().performClick();
    }

    /** Waits for the mail the app sent: the server's store holds the three seeded mails before it. */
    static MimeMessage sent(MailFixture fixture) throws Exception {
        Wait.until("the mail at the server", 60000, () -> fixture.server.received().length > 3);
        return fixture.server.received()[3];
    }

    /** Makes alice's Drafts folder on the server, before the app lists her folders. */
    static MailFolder serverDrafts(MailFixture fixture) throws Exception {
        return fixture.server.greenMail().getManagers().getImapHostManager()
                .createMailbox(fixture.server.greenMail().getUserManager().getUser(MailFixture.EMAIL), "Drafts");
    }

    /** Saves the fixture's account with a silent SMTP server, and opens a new mail to Bob that is sent there. */
    static long sendToSilentServer(MailFixture fixture, ServerSocket smtp) throws Exception {
        MutableAccount account = fixture.account();
        account.sendServerPort = smtp.getLocalPort();
        long id = account(account);
        MessageComposeActivity compose = blank(id);
        toBob(compose);
        send(compose);
        return id;
    }

    /** A socket on this machine that takes connections and never answers. */
    public static ServerSocket silentServer() throws Exception {
        return new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    }

    /** Waits for the app's connection to the silent server and hangs up on it. */
    static void hangUp(ServerSocket smtp) throws Exception {
        smtp.setSoTimeout(20);
        Wait.until("the connection, hung up without a greeting", () -> {
            try (Socket connection = smtp.accept()) {
                return true;
            } catch (SocketTimeoutException notYet) {
                return false;
            }
        });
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
