/*
 * Checks the account manager against the rows the app reads from its database at start. One test
 * saves two accounts and reads them back, then changes a signature and deletes an account, waiting
 * each time until the stored rows show the change. The other test builds and destroys a settings
 * screen while the accounts are still loading, and checks that the screen leaves no listener on
 * the manager. Both tests use the manager singleton, so their order by name matters: 'a' sorts
 * before 't', so the closed-screen case runs first.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvafen.mail.MailFixture;
import com.syvafen.mail.Wait;

import com.syvafen.mail.activity.settings.SettingsMainActivity;

import app.mail.model.Account;
import app.mail.model.MutableAccount;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** By name: the closed-screen case needs the accounts still unloaded, as at a fresh start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    MailFixture fixture;

    @After
    public void stop() {
        // Only the first test creates a fixture; in the other it stays null, so stopping is
        // skipped there.
        if (fixture != null) fixture.stop();
    }

    /** The rows as the app reads them at its start (LoadAccountsFromDbTask). */
    static Account stored(long id) {
        // A linear scan by id over the loaded rows; it returns null when no row matches, which the
        // deletion wait relies on.
        for (Account account : AccountManager.loadAccountsFromDb()) {
            if (account.getAccountId() == id) return account;
        }
        return null;
    }

    @Test
    public void twoAccountsAreKeptChangedAndRemoved() throws Exception {
        fixture = new MailFixture();
        AccountManager manager = AccountManager.getInstance();
        Wait.until("accounts loaded", manager::isLoaded);
        long alice = MailFixture.save(fixture.account());
        MutableAccount second = fixture.account();
        // Only the address header and both login names are changed from the fixture's account.
        second.emailAddrHeader = "bob";
        second.receiveServerLoginName = "bob@example.com";
        second.sendServerLoginName = "bob@example.com";
        long bob = MailFixture.save(second);
        assertEquals(2, manager.getAccountCount());

        List<Account> rows = AccountManager.loadAccountsFromDb();
        assertEquals(2, rows.size());
        Account stored = stored(bob);
        assertEquals("bob", stored.getEmailAddrHeader());
        // The stored row keeps the port of the fixture's test server and the fixture password as
        // its send password.
        assertEquals(fixture.server.imapPort(), stored.getReceiveServerPort());
        assertEquals(MailFixture.PASSWORD, stored.getSendPassword());

        manager.setSignature(alice, "Regards, Alice");
        // The new signature and the deletion are polled for in the stored rows rather than
        // asserted at once.
        Wait.until("the signature stored", () -> "Regards, Alice".equals(stored(alice).getSignature()));
        manager.deleteAccount(bob);
        Wait.until("the row removed", () -> stored(bob) == null);
        assertFalse(manager.hasAccount(bob));
        assertEquals(1, AccountManager.loadAccountsFromDb().size());
    }

    @Test
    public void aSettingsScreenClosedWhileTheAccountsLoadIsNoLongerTold() throws Exception {
        AccountManager manager = AccountManager.getInstance();
        // A copy of the listeners present before the screen, so only those the screen adds are
        // compared.
        Set<SyncDoneListener> before = new HashSet<SyncDoneListener>(manager.accountListeners);
        // Closed from its loading dialog, or recreated, before the load ends.
        Robolectric.buildActivity(SettingsMainActivity.class).create().start().stop().destroy();
        assertFalse("the accounts are still loading", manager.isLoaded());
        Set<SyncDoneListener> left = new HashSet<SyncDoneListener>(manager.accountListeners);
        left.removeAll(before);
        assertTrue(left.isEmpty());
        // The load is let finish before the test ends.
        Wait.until("accounts loaded", manager::isLoaded);
    }
}
