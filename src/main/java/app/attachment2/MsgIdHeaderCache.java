/*
 * Per-account cache of message headers keyed by message id, backed by the msgid_header table.
 * Instances come from getInstance, one per account id in a static map. Reads check the in-memory
 * map under the read lock and fall back to a synchronous database query whose hit is then cached.
 * Writes add only ids not yet cached and persist them on the default thread pool through
 * PutHeaderTask or PutHeadersTask. getHeader, cacheHeader and cacheHeaders do nothing while
 * AccountManager does not know the account; removeAccount drops the instance and deletes its rows
 * in the background.
 */
package app.attachment2;

import android.util.LongSparseArray;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import account.AccountManager;
import app.database.DatabaseHelper;
import app.mail.model.MailAddress;
import app.mail.model.MessageHeader;
import com.syvafen.mail.helper.AddressSerializer;
import com.syvafen.mail.helper.UrlListCodec;
import com.syvafen.mail.util.ThreadPools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A cache of list to store message header by message ids.
 */
public final class MsgIdHeaderCache {
    /**
     * One instance per account id; read and changed only inside the synchronized static methods.
     */
    private static final LongSparseArray<MsgIdHeaderCache> INSTANCES = new LongSparseArray<>();
    /**
     * Order must match the indexes readHeader reads, msg_id at 0 through maybe_normal_attachment
     * at 10.
     */
    private static final String[] HEADER_COLUMNS = {"msg_id", "mail_from", "mail_to", "mail_cc",
            "mail_bcc", "mail_subject", "mail_date", "raw_msg_id", "in_reply_to", "mail_reference", "maybe_normal_attachment"};

    /* package */ final long accountId;
    private final AccountManager config;
    /**
     * Keyed by MessageHeader.getMsgId; every access holds lock.
     */
    private final Map<String, MessageHeader> headers = new HashMap<>();
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();


    private MsgIdHeaderCache(long accountId) {
        this.accountId = accountId;
        this.config = AccountManager.getInstance();
    }

    /**
     * Lazily creates and registers the account's instance; being synchronized, two threads can't
     * create separate caches for one account.
     */
    public static synchronized MsgIdHeaderCache getInstance(long accountId) {
        MsgIdHeaderCache cache = INSTANCES.get(accountId);
        if (cache == null) {
            cache = new MsgIdHeaderCache(accountId);
            INSTANCES.put(accountId, cache);
        }
        return cache;
    }

    /**
     * Returns the cached header or, on a miss, queries the database on the calling thread and
     * caches a hit. Null for an empty id, an unknown account or no readable row. The read lock is
     * released before the query, so two threads missing together may both query, and the later put
     * replaces the earlier.
     */
    public MessageHeader getHeader(String msgId) {
        MessageHeader header = null;
        if (isEnabled() && !TextUtils.isEmpty(msgId)) {
            lock.readLock().lock();
            try {
                header = headers.get(msgId);
            } finally {
                lock.readLock().unlock();
            }

            if (header == null) {
                header = queryHeader(accountId, msgId);
                if (header != null) {
                    lock.writeLock().lock();
                    try {
                        // Keyed by the header's own id, which for a row selected by msg_id matches
                        // the requested id.
                        headers.put(header.getMsgId(), header);
                    } finally {
                        lock.writeLock().unlock();
                    }
                }
            }
        }
        return header;
    }

    /**
     * Adds the header only if its id is not cached yet, then persists it on the default pool. An
     * id already present returns early without touching the database, so a newer header for the
     * same id is ignored in memory and on disk.
     */
    public void cacheHeader(MessageHeader header) {
        if (isEnabled() && header != null) {
            lock.writeLock().lock();
            try {
                if (headers.get(header.getMsgId()) == null) {
                    headers.put(header.getMsgId(), header);
                } else {
                    // The finally block still releases the write lock on this early return.
                    return;
                }
            } finally {
                lock.writeLock().unlock();
            }

            // Submitted after the lock is released, so the database write does not hold up
            // readers.
            ThreadPools.submitDefault(new PutHeaderTask(this, header));
        }
    }

    /**
     * Batch form of cacheHeader: only non-null headers with uncached ids are added, then written
     * together in one transaction. Example: for [A, null, B] with A already cached, only B is
     * added and persisted.
     */
    public void cacheHeaders(List<MessageHeader> list) {
        if (isEnabled() && list != null && !list.isEmpty()) {
            List<MessageHeader> newList = new ArrayList<>();
            lock.writeLock().lock();
            try {
                for (MessageHeader header : list) {
                    if (header != null && headers.get(header.getMsgId()) == null) {
                        headers.put(header.getMsgId(), header);
                        newList.add(header);
                    }
                }
            } finally {
                lock.writeLock().unlock();
            }

            // No task when every entry was null or already cached.
            if (!newList.isEmpty()) {
                ThreadPools.submitDefault(new PutHeadersTask(this, newList));
            }
        }
    }

    /**
     * Removes the instance first so a later getInstance starts a fresh, empty cache, then clears
     * the old map for anyone still holding the old reference. The row delete is queued even when
     * no instance existed.
     */
    public static synchronized void removeAccount(long accountId) {
        MsgIdHeaderCache cache = INSTANCES.get(accountId);
        INSTANCES.remove(accountId);
        if (cache != null) {
            cache.lock.writeLock().lock();
            try {
                cache.headers.clear();
            } finally {
                cache.lock.writeLock().unlock();
            }
        }

        ThreadPools.submitDefault(new RemoveAccountHeadersTask(accountId));
    }

    /**
     * True while AccountManager still knows the account.
     */
    private boolean isEnabled() {
        return config.hasAccount(accountId);
    }

    /**
     * Reads only the first matching row; a row readHeader can't decode yields null, the same as no
     * row.
     */
    private static MessageHeader queryHeader(long accountId, String msgId) {
        MessageHeader header = null;
        String selection = "account_id=? AND msg_id=?";
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        Cursor cursor = db.query("msgid_header", HEADER_COLUMNS, selection,
                new String[]{String.valueOf(accountId), msgId}, null, null, null);
        try {
            if (cursor.moveToNext()) {
                header = readHeader(accountId, cursor);
            }
        } finally {
            cursor.close();
        }
        return header;
    }

    /* package */
    static void replaceHeader(long accountId, MessageHeader header) {
        // Insert-or-replace of one row, run on a pool thread by PutHeaderTask.
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.replace("msgid_header", null, toContentValues(accountId, header));
    }

    /* package */
    static void replaceHeaders(long accountId, List<MessageHeader> list) {
        // Writes the list in one non-exclusive transaction so the rows commit together, skipping
        // null entries. If anything in the loop throws, setTransactionSuccessful is skipped and
        // endTransaction rolls the batch back.
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.beginTransactionNonExclusive();
        try {
            for (MessageHeader header : list) {
                if (header != null) {
                    db.replace("msgid_header", null,
                            toContentValues(accountId, header));
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /* package */
    static void deleteAccount(long accountId) {
        // Deletes every header row for the account; run in the background by
        // RemoveAccountHeadersTask.
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.delete("msgid_header", "account_id=" + accountId, null);
    }

    /**
     * Maps one row by the HEADER_COLUMNS positions; any exception while decoding returns null, so
     * a bad row reads as a miss.
     */
    private static MessageHeader readHeader(long accountId, Cursor cursor) {
        MessageHeader header = null;
        try {
            String msgId = cursor.getString(0);
            String fromString = cursor.getString(1);
            String toString = cursor.getString(2);
            String ccString = cursor.getString(3);
            String bccString = cursor.getString(4);
            String subject = cursor.getString(5);
            long date = cursor.getLong(6);
            String rawMsgId = cursor.getString(7);
            String inReplyTo = cursor.getString(8);
            String mailReference = cursor.getString(9);
            boolean maybeNormalAttachment = cursor.getInt(10) != 0;
            // compose result
            List<MailAddress> from = AddressSerializer.decodeAll(fromString);
            List<MailAddress> to = AddressSerializer.decodeAll(toString);
            List<MailAddress> cc = AddressSerializer.decodeAll(ccString);
            List<MailAddress> bcc = AddressSerializer.decodeAll(bccString);
            List<String> inReplyToList = UrlListCodec.decodeList(inReplyTo);
            List<String> mailReferenceList = UrlListCodec.decodeList(mailReference);
            header = new MessageHeader(accountId, msgId, from, to, cc, bcc, subject, date,
                    rawMsgId, inReplyToList, mailReferenceList, maybeNormalAttachment);
        } catch (Exception ex) {
            header = null;
        }
        return header;
    }

    /**
     * Inverse of readHeader: addresses go through AddressSerializer, id lists through
     * UrlListCodec, and the attachment flag is stored as 1 or 0.
     */
    private static ContentValues toContentValues(long accountId, MessageHeader header) {
        final ContentValues values = new ContentValues();
        values.put("account_id", accountId);
        values.put("msg_id", header.getMsgId());
        values.put("mail_from", AddressSerializer.encodeAll(header.getFrom()));
        values.put("mail_to", AddressSerializer.encodeAll(header.getTo()));
        values.put("mail_cc", AddressSerializer.encodeAll(header.getCc()));
        values.put("mail_bcc", AddressSerializer.encodeAll(header.getBcc()));
        values.put("mail_subject", header.getSubject());
        values.put("mail_date", header.getDate());
        values.put("maybe_normal_attachment", header.isMaybeNormalAttachment() ? 1 : 0);
        values.put("raw_msg_id", header.getRawMsgId());
        values.put("in_reply_to", UrlListCodec.encodeList(header.getInReplyTo()));
        values.put("mail_reference", UrlListCodec.encodeList(header.getReferences()));
        return values;
    }

}
