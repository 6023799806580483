/*
 * Runnable that defers recording a statistics event, passing the name and parameter map captured
 * at construction to PushStatistics when run.
 */
package app.mime;

import com.syvafen.mail.util.PushStatistics;

import java.util.HashMap;

final class EventLogTask implements Runnable {
    final String eventName;
    final HashMap params;

    EventLogTask(String eventName, HashMap params) {
        this.eventName = eventName;
        this.params = params;
    }

    @Override
    public void run() {
        PushStatistics.recordEventWithParams(eventName, params);
    }
}
