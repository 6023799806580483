package com.syvafen.mail.helper;

import android.text.TextUtils;

import com.syvafen.mail.util.FileUtil;
import com.syvafen.mail.util.LogTag;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.imap.ImapException;
import app.mail.model.Account;
import app.mail.model.MailFolder;
import app.mail.parser.ImapMessageFetchHelper;

/**
 * Process-wide cache of downloaded message files, one file per account id and message id in the mail file
 * directory.
 */
public final class AttachmentCache {
    private final Map<String, Object> fileLocks = new HashMap();
    private final Object lock = new Object();
    private static AttachmentCache instance = null;

    /**
     * Lazily created singleton; synchronized so concurrent first calls share one instance.
     */
    public static synchronized AttachmentCache getInstance() {
        if (instance == null) {
            instance = new AttachmentCache();
        }
        return instance;
    }

    /**
     * Returns the file only when it exists and is readable. A null account, an empty message id or no
     * mail directory yields null.
     */
    public File getCachedFile(Account account, String messageId, LogTag tag) {
        File result = null;
        if (account != null) {
            if (!TextUtils.isEmpty(messageId)) {
                File file = AttachmentCache.buildCacheFile(account, messageId);
                if (((file == null) || (!file.exists()) ? false : file.canRead())) {
                    result = file;
                }
            }
        }

        return result;
    }

    /**
     * Returns the cached file, fetching the whole message first when needed. Bad arguments, fetch
     * errors or an unreadable result give null.
     */
    public File getOrDownloadFile(Account account, MailFolder folder, long uid, String messageId, LogTag tag) {
        File file;
        if (account != null && folder != null && !TextUtils.isEmpty(messageId)) {
            // Any negative uid other than -1 is rejected; -1 is passed through to the fetch.
            if (uid < 0L && uid != -1L) {
                file = null;
            } else {
                file = this.getCachedFile(account, messageId, tag);
                if (file == null) {
                    // one lock object per cached file, so the same file is downloaded only once at a time
                    Object fileLock;
                    // This guard covers only the lock map. The download runs under the per-file
                    // lock, so different files can download in parallel.
                    synchronized (this.lock) {
                        String key = AttachmentCache.buildLockKey(account, messageId);
                        fileLock = this.fileLocks.get(key);
                        if (fileLock == null) {
                            fileLock = new Object();
                            this.fileLocks.put(key, fileLock);
                        }
                    }

                    synchronized (fileLock) {
                        // Checked again under the file lock: a caller that waited here finds the
                        // file the previous holder wrote and skips the fetch.
                        file = this.getCachedFile(account, messageId, tag);
                        if (file == null) {
                            File tempFile = AttachmentCache.buildTempFile(account, messageId);
                            file = AttachmentCache.buildCacheFile(account, messageId);
                            if ((tempFile != null) && (file != null)) {
                                CacheFileSink sink = new CacheFileSink(this, tempFile, file);
                                try {
                                    ImapMessageFetchHelper.fetchEntireMessage(account, folder, messageId, uid, sink, 1024, tag);
                                } catch (IOException e) {
                                    return null;
                                } catch (ImapException e) {
                                    return null;
                                }

                                // The sink deletes its output when a write or the rename fails, so
                                // a missing file here means the fetch did not complete.
                                if (!file.exists() || !file.canRead()) {
                                    file = null;
                                }
                            } else {
                                file = null;
                            }
                        }
                    }
                }
            }
        } else {
            file = null;
        }
        return file;
    }

    private static File buildCacheFile(Account account, String messageId) {
        File dir = FileUtil.getMailFileDir();
        File file;
        if (dir == null) {
            file = null;
        }
        else {
            // Example: account id 7 and message id "m42" give <dir>/7_m42.
            file = new File(dir.getAbsolutePath() + File.separator + account.getAccountId() + "_" + messageId);
        }

        return file;
    }

    private static File buildTempFile(Account account, String messageId) {
        File file = AttachmentCache.buildCacheFile(account, messageId);
        if (file == null) {
            file = null;
        }
        else {
            // Same example: <dir>/7_m42.lightmail_tmp, in the same directory as the cache file.
            file = new File(file.getAbsolutePath() + ".lightmail_tmp");
        }

        return file;
    }

    private static String buildLockKey(Account account, String messageId) {
        // Example: account id 7 and message id "m42" give "7_;;_m42".
        return account.getAccountId() + "_;;_" + messageId;
    }
}
