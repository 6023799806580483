/*
 * Records a server_bug_fetch_date statistics event with the given parameters when run;
 * DateFetchChecker posts it to the main looper.
 */
package mail.protocol;

import com.syvafen.mail.util.PushStatistics;

import java.util.HashMap;

class DateBugReporter implements Runnable{
    final DateFetchChecker owner;
    final HashMap params;
    DateBugReporter(DateFetchChecker owner, HashMap params) {
        this.owner = owner;
        this.params = params;
    }
    @Override
    public void run() {
        PushStatistics.recordEventWithParams("server_bug_fetch_date", params);
    }
}
