/*
 * Loads the legacy account snapshot on a worker thread. It hands the snapshot to migrateAccounts,
 * or finishes the migration directly when loading fails or finds no accounts.
 */
package com.syvafen.mail.helper.datamigration;

import com.syvafen.mail.application.LightMailApplication;

class LoadMigrationDataTask implements Runnable {

	final DataMigrationManager manager;

	LoadMigrationDataTask(DataMigrationManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void run() {
		AccountSnapshot data = null;
		try {
			data = AccountLoader.getInstance(LightMailApplication.getInstance()).loadAccounts();
		} catch (Exception e) {
		}
		if (data == null || data.accounts.isEmpty()) {
			this.manager.finishMigration();
			return;
		}
		this.manager.migrateAccounts(data);
	}

}
