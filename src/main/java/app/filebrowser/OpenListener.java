package app.filebrowser;

import android.app.Activity;

/**
 * Handles files that FileOpener does not show itself.
 */
public interface OpenListener {
    /**
     * The result becomes FileOpener.open's result. mimeType and subType are the file's MIME type.
     */
    boolean onOpen(Activity activity, String path, String mimeType, String subType);
}
