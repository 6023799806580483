/*
 * Wraps a message in a Runnable that passes it to HybridAlarmUtil.onAlarm.
 */
package com.syvafen.mail.util;

final class LogTask implements Runnable {
    final String message;

    LogTask(String message) {
        this.message = message;
    }

    @Override
    public void run() {
        HybridAlarmUtil.onAlarm(message);
    }
}
