/*
 * Reports file-browser usage to AnalyticsTracker. Each public method sends one fixed event name,
 * and most add a one-entry property map whose value tells the variants apart, such as pen colour,
 * open type or operation. All methods share the static context that setContext stores, so it has
 * to be set before tracking. FileOpener.open sets it on each call. Each send is wrapped in a catch
 * of Throwable that only prints the stack trace, so an analytics failure never reaches the calling
 * screen.
 */
package app.filebrowser;

import android.content.Context;

import analytics.AnalyticsTracker;

import java.util.HashMap;

public class FileBrowserStats {

    /**
     * Application context used by every tracking call. It stays null until setContext runs, and
     * each later call replaces it.
     */
    private static Context context;

    /**
     * FileOpener.open passes the application context here, not the activity, so this static field
     * does not hold an activity.
     */
    public static void setContext(Context c) {
        context = c;
    }

    /****************** 画笔页面 ************************/
    public static void trackEraserClick() {
        // Catching Throwable rather than Exception also swallows errors such as a class that fails
        // to load, so the eraser tap never fails because of tracking.
        try {
            AnalyticsTracker.trackEvent(context, "file_browser_click_eraser");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void trackPenRed() {
        try {
            // All four pen methods send the same event name and differ only in the pen_color
            // value, so reports can group them as one event split by colour.
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("pen_color", "red");
            AnalyticsTracker.trackEvent(context, "file_browser_draw_pen_selector", properties);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void trackPenYellow() {
        try {
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("pen_color", "yellow");
            AnalyticsTracker.trackEvent(context, "file_browser_draw_pen_selector", properties);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void trackPenBlue() {
        try {
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("pen_color", "blue");
            AnalyticsTracker.trackEvent(context, "file_browser_draw_pen_selector", properties);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void trackPenBlack() {
        try {
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("pen_color", "black");
            AnalyticsTracker.trackEvent(context, "file_browser_draw_pen_selector", properties);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /****************** 文件浏览 ************************/
    public static void trackOpenMyself() {
        // Sent by FileOpener.open after it starts its own image pager or archive browser.
        // trackOpenByOtherApp is the counterpart for files handed to the listener.
        try {
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("open_type", "myself");
            AnalyticsTracker.trackEvent(context, "file_browser_open_status", properties);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent from FileOpener.openByListener only when a listener is set, and before the listener is
     * asked, so it counts attempts even when the listener then returns false.
     */
    public static void trackOpenByOtherApp() {
        try {
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("open_type", "open_by_other_app");
            AnalyticsTracker.trackEvent(context, "file_browser_open_status", properties);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /****************** 图片浏览 ************************/
    public static void trackImageSave() {
        // The image operations share one event, with the operation property set to save, info,
        // share or change_orientation.
        try {
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("operation", "save");
            AnalyticsTracker.trackEvent(context, "file_browser_image_operation", properties);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void trackImageInfo() {
        try {
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("operation", "info");
            AnalyticsTracker.trackEvent(context, "file_browser_image_operation", properties);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void trackImageShare() {
        try {
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("operation", "share");
            AnalyticsTracker.trackEvent(context, "file_browser_image_operation", properties);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void trackImageChangeOrientation() {
        try {
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("operation", "change_orientation");
            AnalyticsTracker.trackEvent(context, "file_browser_image_operation", properties);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Failure events carry no properties, so they use the two-argument trackEvent overload.
     */
    public static void trackImageSaveFail() {
        try {
            AnalyticsTracker.trackEvent(context, "file_browser_image_save_fail");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /****************** 文件解压 ************************/
    public static void trackCompressSave() {
        // Archive operations use their own event name, so reports can tell them apart from image
        // operations even where the operation values overlap, such as save and info.
        try {
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("operation", "save");
            AnalyticsTracker.trackEvent(context, "file_browser_compress_operation", properties);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void trackCompressInfo() {
        try {
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("operation", "info");
            AnalyticsTracker.trackEvent(context, "file_browser_compress_operation", properties);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void trackCompressOpenByOtherApp() {
        try {
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("operation", "open_by_other_app");
            AnalyticsTracker.trackEvent(context, "file_browser_compress_operation", properties);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void trackCompressChangeCodingFormat() {
        try {
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("operation", "change_coding_format");
            AnalyticsTracker.trackEvent(context, "file_browser_compress_operation", properties);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * fileType is stored as given. HashMap accepts a null value, so a null type does not throw at
     * this step.
     */
    public static void trackCompressUncompressFail(String fileType) {
        try {
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("file_type", fileType);
            AnalyticsTracker.trackEvent(context, "file_browser_compress_uncompress_fail", properties);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void trackCompressChangeCodingFormatFail() {
        try {
            AnalyticsTracker.trackEvent(context, "file_browser_compress_change_coding_format_fail");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same file_type property as the failure event. The elapsed milliseconds go in as a
     * separate long argument, not as a string map entry.
     */
    public static void trackCompressUncompressTime(String fileType, long costMs) {
        try {
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("file_type", fileType);
            AnalyticsTracker.trackEvent(context, "file_browser_compress_uncompress_time", properties, costMs);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
