/*
 * Runnable that, when run, records the fixed event "msg_id_construct_date_invalid" with the
 * parameter map given at construction.
 */
package app.mime;

import com.syvafen.mail.util.PushStatistics;

import java.util.HashMap;

final class ConstructDateLogTask implements Runnable {
    final HashMap map;

    ConstructDateLogTask(HashMap map) {
        this.map = map;
    }

    @Override
    public void run() {
        PushStatistics.recordEventWithParams("msg_id_construct_date_invalid", map);
    }
}
