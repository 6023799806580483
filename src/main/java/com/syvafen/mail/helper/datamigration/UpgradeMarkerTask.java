/*
 * Records a one-off upgrade statistics event, which startMigration posts with a five-second delay;
 * any failure is swallowed.
 */
package com.syvafen.mail.helper.datamigration;

import com.syvafen.mail.util.PushStatistics;

class UpgradeMarkerTask implements Runnable {

	final DataMigrationManager manager;

	UpgradeMarkerTask(DataMigrationManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void run() {
		try {
			PushStatistics.recordEvent("upgrade_from_version_before_2_5_0");
		} catch (Throwable t) {
		}
	}
}
