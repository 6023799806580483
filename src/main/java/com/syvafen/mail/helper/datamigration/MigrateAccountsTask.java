/*
 * Runs on the main thread. It copies the snapshot's accounts into a list and asks SyncTaskManager
 * to refresh their folders, continuing in MigrateAccountsCallback when that completes.
 */
package com.syvafen.mail.helper.datamigration;

import com.syvafen.mail.helper.SyncTaskManager;

import java.util.ArrayList;
import java.util.List;

import app.mail.model.MutableAccount;

class MigrateAccountsTask implements Runnable{
	
	final DataMigrationManager manager;
	final AccountSnapshot data;
	
	MigrateAccountsTask(DataMigrationManager manager, AccountSnapshot data) {
		super();
		this.manager = manager;
		this.data = data;
	}

	@Override
	public void run() {
		List<MutableAccount> accounts = new ArrayList<MutableAccount>();
		for(String uuid: data.accounts.keySet()){
			accounts.add(data.accounts.get(uuid));
		}
		SyncTaskManager.getInstance().refreshFolders(accounts,
				new MigrateAccountsCallback(this));
	}	
}
