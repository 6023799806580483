/*
 * Notified by FinishMigrationTask when a migration ends; the manager then discards all its
 * listeners.
 */
package com.syvafen.mail.helper.datamigration;

public interface MigrationListener {

	void onFinished();
}
