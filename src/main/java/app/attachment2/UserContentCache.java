/*
 * Per-account cache of MailMessage content keyed by message id, backed by the msgid_user_content
 * table plus per-message files for large raw HTML. Instances come from getInstance, one per
 * account id. getContent reads memory, then the database on the calling thread. getContentAsync
 * serves a memory hit directly or runs LoadUserContentTask on the default pool, and in both cases
 * delivers through the main-thread handler. cacheContent adds only ids not yet cached and persists
 * them in the background. removeAccount drops the instance and deletes the account's rows and
 * files off the calling thread.
 */
package app.attachment2;

import android.util.LongSparseArray;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.database.DatabaseHelper;
import app.mail.model.MailMessage;
import app.mail.model.MailRelativeType;
import app.mail.model.MailAddress;
import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.helper.AddressSerializer;
import com.syvafen.mail.helper.UrlListCodec;
import com.syvafen.mail.util.FileUtil;
import com.syvafen.mail.util.ThreadPools;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This cache is designed to provide quick access to UserContent when call {@link #getContent}.
 * When call {@link #cacheContent}, the content will be written to memory and asynchronously to a
 * local database.
 */
public final class UserContentCache {
    /**
     * Main-looper handler; notifyCallback posts through it, so every ContentCallback runs on the
     * main thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final LongSparseArray<UserContentCache> INSTANCES = new LongSparseArray<>();
    /**
     * Order must match the indexes readContent uses, 0 to 15; the raw HTML column is left out here
     * and read through a second query.
     */
    private static final String[] COLUMNS = {"msg_id", "relative_type", "user_generate_text"
            , "signature", "with_lightmail_tail", "relative_msg_id", "relative_raw_msg_id"
            , "relative_from", "relative_to", "relative_cc", "relative_bcc", "relative_subject"
            , "relative_date", "relative_plain_text_with_wrap"
            , "relative_attachment_info_string_list", "relative_raw_html_is_from_file"};

    /**
     * Queried with the same selection as COLUMNS, giving the second cursor that readContent takes.
     */
    private static final String[] RAW_HTML_COLUMN = {"relative_raw_html"};

    final long accountId;
    /**
     * Also written by LoadUserContentTask from a pool thread, so every access must hold lock.
     */
    final Map<String, MailMessage> contents = new HashMap<>();
    final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private UserContentCache(long accountId) {
        this.accountId = accountId;
    }

    public static synchronized UserContentCache getInstance(long accountId) {
        UserContentCache cache = INSTANCES.get(accountId);
        if (cache == null) {
            cache = new UserContentCache(accountId);
            INSTANCES.put(accountId, cache);
        }
        return cache;
    }

    /**
     * Call {@link #getContentAsync} instead to avoid some IO operation in main thread.
     */
    public MailMessage getContent(String msgId) {
        // Returns the memory hit, or on a miss queries the database on this thread and caches a
        // non-null result; null for an empty id or no readable row. The lock is not held across
        // the query, so concurrent misses may both query and the later put wins.
        MailMessage content = null;
        if (!TextUtils.isEmpty(msgId)) {
            lock.readLock().lock();
            try {
                content = contents.get(msgId);
            } finally {
                lock.readLock().unlock();
            }

            if (content == null) {
                content = queryContent(accountId, msgId);
                if (content != null) {
                    lock.writeLock().lock();
                    try {
                        contents.put(content.getMsgId(), content);
                    } finally {
                        lock.writeLock().unlock();
                    }
                }
            }
        }
        return content;
    }

    /**
     * Never touches the database on the calling thread. The callback is posted to the main thread
     * even for an immediate memory hit or an empty id, which gets null content. A null listener
     * makes the call do nothing.
     */
    public void getContentAsync(String msgId, ContentCallback listener) {
        if (listener != null) {
            if (TextUtils.isEmpty(msgId)) {
                notifyCallback(msgId, listener, null);
            } else {
                // check memory first
                MailMessage content;
                lock.readLock().lock();
                try {
                    content = contents.get(msgId);
                } finally {
                    lock.readLock().unlock();
                }

                if (content != null) {
                    notifyCallback(msgId, listener, content);
                } else {
                    // Load the UserContent from database in a worker thread asynchronously, and
                    // fill into memory cache.
                    ThreadPools.submitDefault(new LoadUserContentTask(UserContentCache.this,
                            msgId, listener));
                }

            }
        }

    }

    /**
     * Keeps the first content cached for an id: a later content with the same id returns early and
     * is neither stored nor written to the database.
     */
    public void cacheContent(MailMessage content) {
        if (content != null) {
            lock.writeLock().lock();
            try {
                if (contents.get(content.getMsgId()) == null) {
                    contents.put(content.getMsgId(), content);
                } else {
                    // The finally block still releases the write lock on this early return.
                    return;
                }
            } finally {
                lock.writeLock().unlock();
            }

            // Queued after the lock is released; the row reaches the database some time after this
            // method returns.
            ThreadPools.submitDefault(new PutUserContentTask(this, content));
        }
    }

    /**
     * Removes the instance first so a later getInstance builds an empty one, then clears the old
     * map for anyone still holding the old reference. Row and file deletion is queued even when no
     * instance existed.
     */
    public static synchronized void removeAccount(long accountId) {
        UserContentCache cache = INSTANCES.get(accountId);
        INSTANCES.remove(accountId);
        if (cache != null) {
            cache.lock.writeLock().lock();
            try {
                cache.contents.clear();
            } finally {
                cache.lock.writeLock().unlock();
            }
        }

        ThreadPools.submitDefault(new RemoveAccountContentTask(accountId));
    }

    /* package */
    static void notifyCallback(String key, ContentCallback listener,
                               MailMessage content) {
        // Posting even when content is already at hand keeps delivery asynchronous and on the main
        // thread for every caller.
        MAIN_HANDLER.post(new NotifyContentTask(listener, key, content));
    }

    /* package */
    static MailMessage queryContent(long accountId, String msgId) {
        // Runs two queries with the same selection, one for the main columns and one for raw HTML,
        // and reads only when both have a first row; null on no match or an unreadable row.
        MailMessage content = null;
        String selection = "account_id=? AND msg_id=?";
        String[] selectionArgs = {String.valueOf(accountId), msgId};
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        Cursor cursor1 = db.query("msgid_user_content", COLUMNS, selection,
                selectionArgs, null, null, null);
        Cursor cursor2 = db.query("msgid_user_content", RAW_HTML_COLUMN, selection,
                selectionArgs, null, null, null);
        try {
            if (cursor1.moveToNext() && cursor2.moveToNext()) {
                content = readContent(accountId, cursor1, cursor2);
            }
        } finally {
            cursor1.close();
            cursor2.close();
        }
        return content;
    }

    /* package */
    static void replaceContent(long accountId, MailMessage content) {
        // Insert-or-replace of the full row; building the values may write the raw HTML file
        // first.
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.replace("msgid_user_content", null, toContentValues(accountId, content));
    }

    /* package */
    static void deleteAccount(long accountId) {
        // Delete UserContents
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.delete("msgid_user_content", "account_id=" + accountId, null);

        // Delete files
        deleteAccountFiles(accountId);
    }

    /**
     * Maps the row to a MailMessage. With the file flag set, raw HTML comes from the per-message
     * file, and a failed file read gives an empty string instead of failing the row; otherwise it
     * comes from the second cursor. Any other exception returns null.
     */
    private static MailMessage readContent(long accountId, Cursor cursor1, Cursor cursor2) {
        MailMessage content;
        try {
            String msgId = cursor1.getString(0);
            int relativeType = cursor1.getInt(1);
            String userGenerateText = cursor1.getString(2);
            String signature = cursor1.getString(3);
            boolean withLightmailTail = cursor1.getInt(4) != 0;
            String relativeMsgId = cursor1.getString(5);
            String relativeRawMsgId = cursor1.getString(6);
            String relativeFrom = cursor1.getString(7);
            String relativeTo = cursor1.getString(8);
            String relativeCc = cursor1.getString(9);
            String relativeBcc = cursor1.getString(10);
            String relativeSubject = cursor1.getString(11);
            long relativeDate = cursor1.getLong(12);
            String relativePlainTextWithWrap = cursor1.getString(13);
            String relativeAttachmentInfoStringList = cursor1.getString(14);
            String relativeRawHtml;
            boolean relativeRawHtmlIsFromFile = cursor1.getInt(15) != 0;
            if (relativeRawHtmlIsFromFile) {
                try {
                    relativeRawHtml = readRawHtmlFile(accountId, msgId, "relative_raw_html");
                } catch (Exception e) {
                    relativeRawHtml = "";
                }
            } else {
                relativeRawHtml = cursor2.getString(0);
            }

            // compose result
            MailRelativeType mailRelativeType = MailRelativeType.fromValue(relativeType);
            List<MailAddress> fromAddressList = AddressSerializer.decodeAll(relativeFrom);
            List<MailAddress> toAddressList = AddressSerializer.decodeAll(relativeTo);
            List<MailAddress> ccAddressList = AddressSerializer.decodeAll(relativeCc);
            List<MailAddress> bccAddressList = AddressSerializer.decodeAll(relativeBcc);
            List<String> attachmentInfoStringList = UrlListCodec.decodeList(relativeAttachmentInfoStringList);
            content = new MailMessage(accountId, msgId, mailRelativeType,
                    userGenerateText, signature, withLightmailTail, relativeMsgId, relativeRawMsgId,
                    fromAddressList, toAddressList, ccAddressList, bccAddressList, relativeSubject,
                    relativeDate, relativePlainTextWithWrap, relativeRawHtml,
                    attachmentInfoStringList);
        } catch (Exception ex) {
            content = null;
        }
        return content;
    }

    /**
     * Raw HTML longer than 512 * 1024 = 524,288 characters is also written to a file with the flag
     * set to 1; a 600,000-character body takes this path. If the write fails the flag drops back
     * to 0, so readers use the column. The full text goes into relative_raw_html either way.
     */
    private static ContentValues toContentValues(long accountId, MailMessage content) {
        boolean relativeRawHtmlIsFromFile;
        if (content.getOriginalRawHtml().length() > 512 * 1024) {
            relativeRawHtmlIsFromFile = true;
        } else {
            relativeRawHtmlIsFromFile = false;
        }

        if (relativeRawHtmlIsFromFile) {
            relativeRawHtmlIsFromFile = writeRawHtmlFile(accountId, content.getMsgId(), "relative_raw_html",
                    content.getOriginalRawHtml());
        }

        final ContentValues values = new ContentValues();
        values.put("account_id", accountId);
        values.put("msg_id", content.getMsgId());
        values.put("relative_type", content.getRelativeType().getValue());
        values.put("user_generate_text", content.getContent());
        values.put("signature", content.getSignature());
        values.put("with_lightmail_tail", content.isWithFooter() ? 1 : 0);
        values.put("relative_msg_id", content.getRelativeMsgId());
        values.put("relative_raw_msg_id", content.getRelativeRawMsgId());
        values.put("relative_from", AddressSerializer.encodeAll(content.getOriginalFrom()));
        values.put("relative_to", AddressSerializer.encodeAll(content.getOriginalTo()));
        values.put("relative_cc", AddressSerializer.encodeAll(content.getOriginalCc()));
        values.put("relative_bcc", AddressSerializer.encodeAll(content.getOriginalBcc()));
        values.put("relative_subject", content.getOriginalSubject());
        values.put("relative_date", content.getOriginalDate());
        values.put("relative_plain_text_with_wrap", content.getOriginalPlainText());
        values.put("relative_attachment_info_string_list", UrlListCodec.encodeList(content.getAttachmentInfos()));
        values.put("relative_raw_html_is_from_file", relativeRawHtmlIsFromFile ? 1 : 0);
        values.put("relative_raw_html", content.getOriginalRawHtml());
        return values;
    }

    /**
     * False on a write error; the row then keeps its text in the column only.
     */
    private static boolean writeRawHtmlFile(long accountId, String msgId, String fileName, String content) {
        // Any exception, not only an I/O one, gives false.
        try {
            FileUtil.writeStringToFile(rawHtmlFile(accountId, msgId, fileName), content);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the file written by writeRawHtmlFile; an IOException is left for readContent to catch.
     */
    private static String readRawHtmlFile(long accountId, String msgId, String fileName)
            throws IOException {
        return FileUtil.readFileToString(rawHtmlFile(accountId, msgId, fileName));
    }

    /**
     * Deletes the whole per-account directory, covering every message's raw HTML file.
     */
    private static void deleteAccountFiles(long accountId) {
        FileUtil.deletePath(accountCacheDir(accountId));
    }

    /**
     * Builds cacheDir/user_content/<accountId>/<msgId>/<fileName>; for account 7 and id abc that
     * ends in user_content/7/abc/relative_raw_html.
     */
    private static String rawHtmlFile(long accountId, String msgId, String fileName) {
        return accountCacheDir(accountId) + File.separator + msgId + File.separator + fileName;
    }

    private static String accountCacheDir(long accountId) {
        return LightMailApplication.getInstance().getCacheDir().getAbsolutePath() +
                File.separator + "user_content" + File.separator + accountId;
    }

}
