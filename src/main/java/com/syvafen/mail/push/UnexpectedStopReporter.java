/*
 * Runnable posted to the main thread that records one unexpected-stop statistics event tagged with
 * the account's receive server address. Any Throwable from the lookup or the recording is caught
 * and dropped.
 */
package com.syvafen.mail.push;

import com.syvafen.mail.util.PushStatistics;

import java.util.HashMap;

final class UnexpectedStopReporter implements Runnable {

    final IDLERefreshTrigger trigger;

    UnexpectedStopReporter(IDLERefreshTrigger trigger) {
        this.trigger = trigger;
    }

    @Override
    public void run() {
        try {
            HashMap<String, String> p = new HashMap<String, String>();
            p.put("email_type", this.trigger.getAccountInfo().getReceiveServerAddr());
            PushStatistics.recordEventWithParams("imap_idle_push_unexpected_stop", p);
        } catch (Throwable t) {
        }
    }

}
