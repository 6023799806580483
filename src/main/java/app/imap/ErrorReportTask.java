/*
 * Runnable that records a "parse_error_invalid_display_time" event with the given parameter map
 * through PushStatistics; ImapCommands posts it to the main thread.
 */
package app.imap;

import java.util.HashMap;

import com.syvafen.mail.util.PushStatistics;

final class ErrorReportTask implements Runnable {

    final HashMap extras;

    ErrorReportTask(HashMap hashmap) {
        extras = hashmap;
    }

    @Override
    public void run() {
        PushStatistics.recordEventWithParams("parse_error_invalid_display_time", extras);
    }
}
