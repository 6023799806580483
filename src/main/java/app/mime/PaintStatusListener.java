package app.mime;

import com.syvafen.mail.util.PushStatistics;

import java.util.HashMap;

/**
 * Records a date header value that could not be parsed, on the looper it is posted to.
 */
final class PaintStatusListener implements Runnable {
    final String value;

    PaintStatusListener(String value) {
        this.value = value;
    }

    @Override
    public void run() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("date_content", "Date:" + value);
        PushStatistics.recordEventWithParams("parse_error_invalid_display_time", params);
    }
}
