/*
 * Unbindable service that is started and stopped around a data migration; onStartCommand replaces
 * the incoming flags with 2 before delegating to the base class.
 */
package com.syvafen.mail.helper.datamigration;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class DataMigrationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, 2, startId);
	}

}
