/*
 * Each method only logs a debug line under one tag; the wrappers forward to trackEvent, and
 * trackResume drops appKey and channel.
 */
package analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics service, which is not had here: it writes each call to the log and
 * sends nothing.
 */
public final class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";

    private AnalyticsTracker() {
    }

    public static void trackEvent(Context context, String event) {
        Log.d(TAG, event);
    }

    public static void trackEvent(Context context, String event, Map<String, String> params) {
        Log.d(TAG, event + " " + params);
    }

    public static void trackEvent(Context context, String event, Map<String, String> params, long value) {
        Log.d(TAG, event + " " + params + " " + value);
    }

    public static void trackEventWithParams(Context context, String event, Map<String, String> params) {
        trackEvent(context, event, params);
    }

    public static void trackTimedEvent(Context context, String event, Map<String, String> params, long millis) {
        trackEvent(context, event, params, millis);
    }

    public static void trackCounter(Context context, String event) {
        trackEvent(context, event);
    }

    public static void trackValue(Context context, String event) {
        trackEvent(context, event);
    }

    public static void trackResume(Context context, String appKey, String channel) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void trackPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }
}
