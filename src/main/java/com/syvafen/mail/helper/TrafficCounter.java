/*
 * Singleton that adds nonnegative amounts to a running total stored in settings as the icon hint
 * and shows that total on the app badge; resetUsage sets both to zero.
 */
package com.syvafen.mail.helper;

import app.badge.BadgeUpdater;
import app.database.AppSettings;

public final class TrafficCounter {
    public static final TrafficCounter instance = new TrafficCounter();
    private final AppSettings settings = AppSettings.getInstance();

    private TrafficCounter() {
    }

    public void addUsage(int kilobytes) {
        // 当应用启动状态下，不进行操作
        if (!AppLockManager.INSTANCE.hasStartedActivities()) {
            // Negative input counts as 0: with 5 stored, adding 3 stores and shows 8, while adding
            // -2 leaves 5.
            kilobytes = kilobytes < 0 ? 0 : kilobytes;
            kilobytes = settings.getIconHint() + kilobytes;
            settings.setIconHint(kilobytes);
            BadgeUpdater.setBadgeCount(kilobytes);
        }
    }

    public void resetUsage() {
        settings.setIconHint(0);
        BadgeUpdater.setBadgeCount(0);
    }
}
