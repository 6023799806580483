/*
 * Tells the media scanner about each listed file path in turn, one FilePickerUtils call per path.
 * It runs as a Runnable so the work can happen off the calling thread.
 */
package im.lightmail.simple.ui.view.FilePicker;

import android.content.Context;

import java.io.File;
import java.util.List;

final class MediaScanRunnable implements Runnable {

    final int count;
    final List paths;
    final Context context;

    MediaScanRunnable(int c, List p, Context con) {
        count = c;
        paths = p;
        context = con;
    }

    public void run() {
        String UUID;
        try {
            // Only the first count entries are read, so count must not exceed the list size. Any
            // Throwable, including an out-of-range index, ends the loop with no report.
            for (int i = 0; i < count; i++) {
                UUID = ((new File((String) paths.get(i))).getAbsolutePath());
                FilePickerUtils.notifyMediaScanner(UUID, context);
            }
        } catch (Throwable e) {
        }
    }
}
