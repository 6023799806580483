/*
 * Shared helpers and one test for the main screen. The test covers the path from the splash screen
 * to MainActivity with one saved account, and checks the inbox order and the folder list. The
 * helpers read list rows as text, look up subjects on the GreenMail server, open the inbox, and
 * write a PNG screenshot; other tests call them. openInbox() needs the account list loaded before
 * it saves, and it returns only once the three fixture mails are listed.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syvafen.mail.activity.MainActivity;
import com.syvafen.mail.guide.GuideActivity;
import com.syvafen.mail.guide.SplashActivity;

import java.util.ArrayList;
import java.util.List;

import account.AccountManager;
import app.folder.ListItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    /**
     * Pre-order walk that adds the text of every TextView under the view, the view itself
     * included.
     */
    static void texts(android.view.View v, List<String> out) {
        if (v instanceof android.widget.TextView) out.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }

    /**
     * Builds each non-null item's row view and records its texts as one list string, such as "[Bob
     * Stone, Lunch on Friday, …]". Callers therefore match with contains. Null items are skipped
     * and add no entry.
     */
    static List<String> subjects(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) == null) continue;
            List<String> t = new ArrayList<>();
            texts(a.getView(i, null, list), t);
            out.add(t.toString());
        }
        return out;
    }

    /**
     * Measures and lays out the window's decor view at exactly 480×800, draws it into a bitmap,
     * and saves it as target/screens/<name>.png. It creates the folder first if it is missing.
     */
    static void shot(android.app.Activity a, String name) throws Exception {
        android.view.View root = a.getWindow().getDecorView();
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888);
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new android.graphics.Canvas(bm));
        new java.io.File("target/screens").mkdirs();
        try (java.io.FileOutputStream o = new java.io.FileOutputStream("target/screens/" + name + ".png")) {
            bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** The subjects of a folder of alice's mailbox on the server (null when there is no such folder). */
    static List<String> serverSubjects(MailFixture fixture, String folder) throws Exception {
        // INBOX is fetched through getInbox, any other name through getFolder, and a missing
        // folder gives null.
        com.icegreen.greenmail.imap.ImapHostManager host = fixture.server.greenMail().getManagers().getImapHostManager();
        com.icegreen.greenmail.user.GreenMailUser user = fixture.server.greenMail().getUserManager().getUser(MailFixture.EMAIL);
        com.icegreen.greenmail.store.MailFolder box = folder.equals("INBOX") ? host.getInbox(user) : host.getFolder(user, folder);
        if (box == null) return null;
        List<String> out = new ArrayList<>();
        for (com.icegreen.greenmail.store.StoredMessage m : ServerMail.messages(box)) {
            out.add(m.getMimeMessage().getSubject());
        }
        return out;
    }

    /** MainActivity as MainActivity.start opens it. */
    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class, MainActivity.createStartIntent(
                org.robolectric.RuntimeEnvironment.getApplication(), -1000, -1000)).setup().get();
    }

    /** Saves the fixture's account, opens MainActivity and waits for the three inbox messages. */
    static MainActivity openInbox(MailFixture fixture) throws Exception {
        // The account is saved only after AccountManager has loaded, so the save is not mixed into
        // the initial load.
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        MailFixture.save(fixture.account());
        MainActivity main = start();
        ListView list = main.findViewById(R.id.message_list);
        // Exactly three rows means the fixture's three mails have synced.
        Wait.until("the inbox", () -> subjects(list).size() == 3);
        return main;
    }

    @Test
    public void withOneAccountTheSplashOpensTheInbox() throws Exception {
        fixture = new MailFixture();
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        MailFixture.save(fixture.account());
        // StartTest.routeFromSplash() must still return GuideActivity's name with the account
        // saved, while the splash screen built next must start MainActivity.
        assertEquals(GuideActivity.class.getName(), StartTest.routeFromSplash());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peek leaves the intent queued, so getNextStartedActivity can take it on the next line.
        Wait.until("the splash screen to route", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView list = main.findViewById(R.id.message_list);
        Wait.until("the inbox", () -> subjects(list).size() == 3);
        // Newest first: "Holiday photos" (10 minutes), "Quarterly report" (30), "Lunch on Friday"
        // (60).
        assertTrue(subjects(list).get(0).contains("Holiday photos"));
        assertTrue(subjects(list).get(1).contains("Quarterly report"));
        assertTrue(subjects(list).get(2).contains("Lunch on Friday"));
        assertTrue(subjects((ListView) main.findViewById(R.id.folder_list)).get(0).contains("Inbox"));
        shot(main, "main");
    }
}
