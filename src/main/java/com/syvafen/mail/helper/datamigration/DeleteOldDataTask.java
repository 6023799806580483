/*
 * Removes the legacy preference file and databases after migration, then calls finishMigration. It
 * uses the snapshot it was given, or loads one, and finishes early without deleting anything when
 * no legacy accounts are found.
 */
package com.syvafen.mail.helper.datamigration;

import android.content.Context;
import android.text.TextUtils;

import com.syvafen.mail.application.LightMailApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class DeleteOldDataTask implements Runnable {
    final DataMigrationManager manager;
    final AccountSnapshot data;

    DeleteOldDataTask(DataMigrationManager manager, AccountSnapshot data) {
        this.manager = manager;
        this.data = data;
    }

    @Override
    public void run() {
        AccountSnapshot old = this.data;
        // A null snapshot comes from startMigration when accounts already exist. If loading
        // throws, old stays null and the task finishes early.
        if (old == null) {
            try {
                old = AccountLoader.getInstance(LightMailApplication.getInstance())
                        .loadAccounts();
            } catch (Throwable ignored) {
            }
        }
        if ((old == null) || (old.accounts.isEmpty())) {
            manager.finishMigration();
            return;
        }
        Context context = LightMailApplication.getInstance();
        try {
            File sharedPrefs = new File("/data/data/"
                    + context.getPackageName() + "/shared_prefs/Qdmail_preference.xml");
            sharedPrefs.delete();
        } catch (Throwable ignored) {
        }

        List<String> deletedDbs = new ArrayList<String>();
        // Each non-empty snapshot key becomes a database file name; for example, key k gives k.db.
        for (String dbName : old.accounts.keySet()) {
            if (!TextUtils.isEmpty(dbName)) {
                deletedDbs.add(dbName + ".db");
            }
        }
        deletedDbs.add("qdmail_address.db");
        deletedDbs.add(LegacyPreferences.LEGACY_DB_NAME);
        // Each deletion is wrapped separately, so one failure does not stop the remaining
        // deletions.
        for (String dbName : deletedDbs) {
            try {
                context.deleteDatabase(dbName);
            } catch (Throwable ignored) {
            }
        }
        manager.finishMigration();
    }
}
