/*
 * Streams a fetched message into one file and, on close, renames it to a second file, deleting
 * what was written if any step failed. AttachmentCache passes its temporary path as targetFile and
 * its final cache path as tempFile, so the cache file appears only after a complete download.
 * isComplete must run first, because it opens the stream that write uses.
 */
package com.syvafen.mail.helper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.mail.parser.ContentStream;

class CacheFileSink implements ContentStream {
    private boolean failed;
    final File targetFile;
    final File tempFile;
    private OutputStream stream;
    final AttachmentCache owner;

    CacheFileSink(AttachmentCache owner, File targetFile, File tempFile) {
        this.owner = owner;
        this.targetFile = targetFile;
        this.tempFile = tempFile;
        this.failed = false;
        this.stream = null;
    }

    @Override
    public boolean isComplete() {
        boolean result = true;
        try {
            // Opening without append truncates any file left over from an earlier attempt.
            this.stream = new BufferedOutputStream(new FileOutputStream(this.targetFile));
        } catch (Exception e) {
            failed = true;
            result = false;
        }
        return result;
    }

    @Override
    public boolean write(byte[] buffer, int offset, int length) {
        boolean result = false;
        // Once failed is set, later chunks are dropped and return false, so close deletes the
        // partial file.
        if (!failed) {
            try {
                stream.write(buffer, offset, length);
                stream.flush();
                result = true;
            } catch (IOException e) {
                failed = true;
            }
        }
        return result;
    }

    @Override
    public void close() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
        // the written file is moved into place only when every write succeeded
        if (failed) {
            targetFile.delete();
        } else if (!targetFile.renameTo(tempFile)) {
            targetFile.delete();
        }
    }
}
