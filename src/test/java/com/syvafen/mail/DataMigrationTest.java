/*
 * Checks the move of accounts from a legacy app's preferences database. putLegacyPreferences()
 * writes the key and value rows that database holds, with the server URIs in Base64. The test
 * clears the data-updated flag so the app acts as on its first start, runs DataMigrationManager
 * and waits for it to finish. It then checks the single account it made, that the legacy database
 * is gone and that the flag is set again.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.syvafen.mail.helper.datamigration.DataMigrationManager;
import com.syvafen.mail.helper.datamigration.LegacyPreferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import account.AccountManager;
import app.database.AppSettings;
import app.mail.model.Account;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataMigrationTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    static String base64(String text) {
        // NO_WRAP keeps the encoded URI on one line, with no line breaks inside the stored value.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The legacy app's preferences database, as it leaves it after its own first import. */
    static void putLegacyPreferences(Context context, String... keysAndValues) {
        // The file goes where the app looks for the legacy database name; the parent folder may
        // not exist yet in a fresh run.
        File file = context.getDatabasePath(LegacyPreferences.LEGACY_DB_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE preferences_storage (primkey TEXT PRIMARY KEY ON CONFLICT REPLACE, value TEXT)");
        // The arguments go in key and value pairs; an odd count fails at keysAndValues[i + 1].
        for (int i = 0; i < keysAndValues.length; i += 2) {
            ContentValues row = new ContentValues();
            row.put("primkey", keysAndValues[i]);
            row.put("value", keysAndValues[i + 1]);
            db.insert("preferences_storage", null, row);
        }
        // Version 1 is set so the database opens as an existing one, not an empty new one.
        db.setVersion(1);
        db.close();
    }

    @Test
    public void theLegacyAppsAccountsComeOverAndItsFilesGo() throws Exception {
        fixture = new MailFixture();
        Context context = RuntimeEnvironment.getApplication();
        putLegacyPreferences(context,
                "accountUuids", "u1",
                "defaultAccountUuid", "u1",
                "u1.storeUri", base64("imap://PLAIN:alice%40example.com:secret@127.0.0.1:" + fixture.server.imapPort()),
                "u1.transportUri", base64("smtp://alice%40example.com:secret:PLAIN@127.0.0.1:" + fixture.server.smtpPort()),
                "u1.email.0", MailFixture.EMAIL,
                "u1.name.0", "Alice",
                "u1.vibrate", "true");
        // The app was installed over the legacy one: its first start finds the legacy database.
        AppSettings.getInstance().setHasDataUpdated(false);
        if (DataMigrationManager.INSTANCE.needsMigration()) {
            DataMigrationManager.INSTANCE.startMigration();
        }
        // Asserting here proves needsMigration() was true and that the migration is still running
        // after startMigration() returns.
        assertTrue(DataMigrationManager.INSTANCE.isMigrating());
        Wait.until("the migration", () -> !DataMigrationManager.INSTANCE.isMigrating());

        List<Account> accounts = AccountManager.getInstance().getAccounts();
        assertEquals(1, accounts.size());
        Account alice = accounts.get(0);
        // The address is stored in two parts, the part before the @ and the domain.
        assertEquals("alice", alice.getEmailAddrHeader());
        assertEquals("example.com", alice.getEmailAddrTail());
        assertEquals(fixture.server.imapPort(), alice.getReceiveServerPort());
        assertEquals(fixture.server.smtpPort(), alice.getSendServerPort());
        // The password comes from the encoded store URI and must match the fixture's.
        assertEquals(MailFixture.PASSWORD, alice.getReceivePassword());
        // Once migrated, the legacy database file is removed.
        assertFalse(context.getDatabasePath(LegacyPreferences.LEGACY_DB_NAME).exists());
        assertTrue(AppSettings.getInstance().hasDataUpdated());
    }
}
