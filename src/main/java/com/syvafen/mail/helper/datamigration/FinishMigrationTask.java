/*
 * Runs on the main thread to end a migration: it marks the data as updated, resets traffic usage,
 * clears the migrating flag, notifies all listeners and then drops them, and stops the migration
 * service.
 */
package com.syvafen.mail.helper.datamigration;

import android.content.Context;
import android.content.Intent;

import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.helper.TrafficCounter;

import app.database.AppSettings;

class FinishMigrationTask implements Runnable {
    final DataMigrationManager manager;

    FinishMigrationTask(DataMigrationManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        AppSettings.getInstance().setHasDataUpdated(true);
        try {
            TrafficCounter.instance.resetUsage();
        } catch (Throwable ignored) {
        }
        this.manager.migrating = false;
        for (MigrationListener listener : manager.listeners) {
            // Each listener call is isolated, so one that throws does not keep the others from
            // being notified.
            try {
                listener.onFinished();
            } catch (Throwable ignored) {
            }
        }
        manager.listeners.clear();
        Context context = LightMailApplication.getInstance();
        context.stopService(new Intent(LightMailApplication.getInstance(),DataMigrationService.class));
    }
}
