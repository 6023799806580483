/*
 * Holds one attachment's display name, file path, MIME type and an extra info string. The
 * constructor rejects an empty path or one that is not an existing regular file, so every instance
 * points at a real file when created.
 */
package com.syvafen.mail.helper;

import android.text.TextUtils;

import java.io.File;

public final class AttachmentData {
    public final String path;
    public final String name;
    public final String mimeType;
    public final String extraInfo;

    public AttachmentData(String name, String path, String mimeType, String extraInfo) {
        if (TextUtils.isEmpty(path))
            throw new IllegalArgumentException("path is empty!");

        File file = new File(path);

        if ((!file.exists()) || (!file.isFile()))
            throw new IllegalArgumentException("path is not exist or file!");

        this.path = path;

        // An empty or null name falls back to the file's own name, so "/x/report.pdf" with no name
        // becomes "report.pdf".
        if (TextUtils.isEmpty(name))
            this.name = file.getName();
        else
            this.name = name;

        this.mimeType = mimeType;
        this.extraInfo = extraInfo;
    }
}
