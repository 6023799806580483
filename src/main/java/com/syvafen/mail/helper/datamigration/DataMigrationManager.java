/*
 * Coordinates a one-time move from the legacy database to the current account model.
 * startMigration posts a delayed upgrade marker and starts DataMigrationService. If accounts
 * already exist it deletes the old data at once; otherwise it loads the legacy snapshot on a
 * worker thread. Loading leads to migrateAccounts on the main thread, then deleteOldData on
 * another thread, and finally finishMigration, which posts FinishMigrationTask to clear the flag
 * and notify listeners.
 */
package com.syvafen.mail.helper.datamigration;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.util.ThreadPools;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import account.AccountManager;
import app.database.AppSettings;

public final class DataMigrationManager {

	public static final DataMigrationManager INSTANCE = new DataMigrationManager();

	/**
	 * Set by startMigration and cleared by FinishMigrationTask; a second start while it is true
	 * throws.
	 */
	boolean migrating = false;

	final Set<MigrationListener> listeners = new HashSet<MigrationListener>();

	private DataMigrationManager() {

	}

	public void addListener(MigrationListener processor) {
		if (processor != null) {
			listeners.add(processor);
		}
	}

	public boolean isMigrating() {
		return this.migrating;
	}

	/**
	 * Returns true only when the data-updated flag is unset and the legacy database file still
	 * exists. A missing file sets the flag, so later calls skip the file check.
	 */
	public boolean needsMigration() {
		boolean result = false;
		AppSettings settings = AppSettings.getInstance();
		if (!settings.hasDataUpdated()) {
			Context context = LightMailApplication.getInstance();
			File oldDb = context.getDatabasePath(LegacyPreferences.LEGACY_DB_NAME);
			if (oldDb.exists()) {
				result = true;
			} else {
				settings.setHasDataUpdated(true);
			}
		}
		return result;
	}

	public void startMigration() {
		if (this.migrating) {
			throw new IllegalStateException("data is migrating, cannot start data migration again.");
		}
		Context context = LightMailApplication.getInstance();
		new Handler(context.getMainLooper()).postDelayed(new UpgradeMarkerTask(this), 5000L);
		context.startService(new Intent(context, DataMigrationService.class));
		this.migrating = true;
		// accounts already exist, so only the old data is left to delete
		if (AccountManager.getInstance().getAccountCount() > 0) {
			deleteOldData(null);
			return;
		}
		ThreadPools.executeInNewThread(new LoadMigrationDataTask(this), "Data-Migration");
	}

	void migrateAccounts(AccountSnapshot data) {
		new Handler(LightMailApplication.getInstance().getMainLooper()).post(new MigrateAccountsTask(this, data));
	}

	final void deleteOldData(AccountSnapshot data) {
		ThreadPools.executeInNewThread(new DeleteOldDataTask(this, data), "Delete-Old-Data");
	}

	final void finishMigration() {
		new Handler(LightMailApplication.getInstance().getMainLooper()).post(new FinishMigrationTask(this));
	}

}
