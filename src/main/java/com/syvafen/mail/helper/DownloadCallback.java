package com.syvafen.mail.helper;

import java.io.File;

/**
 * Status of the update APK download, reported on the main thread.
 */
public interface DownloadCallback {
    void onDownloadStart();

    /**
     * @param progress percentage 0..100
     * @param currentLength bytes written so far
     * @param totalLength size of the APK
     */
    void onProgress(int progress, long currentLength, long totalLength);

    void onDownloaded(File apkFile);

    void onCancel();

    /**
     * @param errorCode 1003 when there is not enough space, otherwise 1001
     */
    void onError(int errorCode);
}
