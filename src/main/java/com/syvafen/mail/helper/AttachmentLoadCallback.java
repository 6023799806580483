/*
 * Callback for attachment loading: reports that it finished or failed.
 */
package com.syvafen.mail.helper;

public interface AttachmentLoadCallback {
    void onLoaded();

    void onFailed();
}
