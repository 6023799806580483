package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.syvafen.mail.MailFixture;
import com.syvafen.mail.Wait;

import app.mail.model.Account;
import app.mail.model.MutableAccount;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    /** The rows as the app reads them at its start (LoadAccountsFromDbTask). */
    static Account stored(long id) {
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
        second.emailAddrHeader = "bob";
        second.receiveServerLoginName = "bob@example.com";
        second.sendServerLoginName = "bob@example.com";
        long bob = MailFixture.save(second);
        assertEquals(2, manager.getAccountCount());

        List<Account> rows = AccountManager.loadAccountsFromDb();
        assertEquals(2, rows.size());
        Account stored = stored(bob);
        assertEquals("bob", stored.getEmailAddrHeader());
        assertEquals(fixture.server.imapPort(), stored.getReceiveServerPort());
        assertEquals(MailFixture.PASSWORD, stored.getSendPassword());

        manager.setSignature(alice, "Regards, Alice");
        Wait.until("the signature stored", () -> "Regards, Alice".equals(stored(alice).getSignature()));
        manager.deleteAccount(bob);
        Wait.until("the row removed", () -> stored(bob) == null);
        assertFalse(manager.hasAccount(bob));
        assertEquals(1, AccountManager.loadAccountsFromDb().size());
    }
}
