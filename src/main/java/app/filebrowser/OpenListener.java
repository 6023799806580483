package app.filebrowser;

import android.app.Activity;

/**
 * Handles files that FileOpener does not show itself.
 */
public interface OpenListener {
    /**
     * The result becomes FileOpener.open's result. summary receives the zip path.
     */
    boolean onOpen(Activity activity, String path, String saveName, String summary);
}
