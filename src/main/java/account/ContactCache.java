package account;

import android.util.LongSparseArray;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.database.AppSettings;
import app.database.DatabaseHelper;
import app.mail.model.Account;
import app.mail.model.EmailContact;


import com.syvafen.mail.helper.UrlListCodec;
import com.syvafen.mail.util.SerialTaskExecutor;
import com.syvafen.mail.util.ThreadPools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The contact cache for each account.
 */
public final class ContactCache
{
    /**
     * loaded, loading and contactsByKey are changed by messages and tasks on the main-looper
     * handler.
     */
    boolean loading;

    /**
     * Keys come from contactKey, so lookups ignore address case. When a load finishes, the whole
     * map is replaced.
     */
    Map<String, EmailContact> contactsByKey;
    final Set<AccountListener> accountListeners;
    final Set<ContactAddedListener> contactListeners;
    final Set<ContactCacheRemovedListener> searchListeners;

    /**
     * One cache per account ID, created lazily inside the synchronized getInstance.
     */
    private static final LongSparseArray<ContactCache> instances = new LongSparseArray<>();
    @SuppressLint("HandlerLeak")
    final Handler handler;

    /**
     * Each pending flag folds repeated notify calls into one posted task. The flag stays set until
     * that task runs and clears it.
     */
    boolean notifyChangedPending;
    boolean notifyListenersPending;
    boolean notifyDonePending;

    /**
     * Column names of database table for contacts, in the order they are read by readContact.
     **/
    private static final String[] columnNames = new String[]{"email_addr_header",
                                                             "email_addr_tail",
                                                             "nickname",
                                                             "nickname_pinyin_set",
                                                             "corresponding_time",
                                                             "old_nickname_set",
                                                             "nickname_hint"};

    /**
     * Query contact info from database table with specified account ID.
     *
     * @param accountId The account ID.
     * @return The contact info list.
     */
    static List<EmailContact> queryContacts(long accountId)
    {
        List<EmailContact> contacts = new ArrayList<>();
        // Columns come back in columnNames order, which readContact reads by index.
        Cursor cursor = DatabaseHelper.getDatabase().query("contact",
                                       columnNames,
                                       "account_id=" + accountId,
                                       null,
                                       null,
                                       null,
                                       null);
        try
        {
            while (cursor.moveToNext())
            {
                EmailContact contact = readContact(accountId, cursor);
                // Rows that fail to read are dropped, so the list never holds null.
                if (contact != null)
                {
                    contacts.add(contact);
                }
            }
        }
        finally
        {
            // The cursor is closed even when reading throws.
            cursor.close();
        }
        return contacts;
    }

    /**
     * Read contact info from cursor.
     *
     * @param accountId The account id.
     * @param cursor    The cursor.
     * @return The contact info, or null if the row can't be read.
     */
    private static EmailContact readContact(long accountId, Cursor cursor)
    {
        EmailContact contact = null;
        // Any exception while reading, such as a bad column or an undecodable list, makes this row
        // return null.
        try
        {
            String emailAddrHeader = cursor.getString(0);
            String emailAddrTail = cursor.getString(1);
            String nickname = cursor.getString(2);
            String nicknamePinyinSet = cursor.getString(3);
            long correspondingTime = cursor.getLong(4);
            String oldNicknameSet = cursor.getString(5);
            String nicknameHint = cursor.getString(6);
            Set<String> aliases = new HashSet<>(UrlListCodec.decodeList(nicknamePinyinSet));
            Set<String> labels = new HashSet<>(UrlListCodec.decodeList(oldNicknameSet));
            contact = new EmailContact(accountId,
                                       emailAddrHeader,
                                       emailAddrTail,
                                       nickname,
                                       aliases,
                                       correspondingTime,
                                       labels,
                                       nicknameHint);
        }
        catch (Exception ignore)
        {
        }
        return contact;
    }

    /**
     * Store contact info to database table with specified account ID.
     *
     * @param accountId The account ID.
     * @param contact   The contact to save.
     */
    static void saveContact(long accountId, EmailContact contact)
    {
        // replace is INSERT OR REPLACE: a row that clashes with an existing key is overwritten
        // instead of failing.
        DatabaseHelper.getDatabase().replace("contact", null, toContentValues(accountId, contact));
    }

    /**
     * Convert contact to ContentValues for insertion to database table.
     *
     * @param accountId The account ID.
     * @param contact   The contact to convert.
     * @return The converted object.
     */
    private static ContentValues toContentValues(long accountId, EmailContact contact)
    {
        ContentValues cv = new ContentValues();
        cv.put("account_id", accountId);
        cv.put("email_addr_header", contact.getLocalPart());
        cv.put("email_addr_tail", contact.getDomain());
        cv.put("nickname", contact.getDisplayName());
        // Nickname pinyins and old nicknames are stored as encoded lists that readContact decodes
        // with the same codec. Change both sides together.
        cv.put("nickname_pinyin_set",
               UrlListCodec.encodeList(new ArrayList<>(contact.getNicknamePinyins())));
        cv.put("corresponding_time", contact.getCorrespondingTime());
        cv.put("old_nickname_set", UrlListCodec.encodeList(new ArrayList<>(contact.getOldNicknames())));
        cv.put("nickname_hint", contact.getNicknameHint());
        return cv;
    }

    /**
     * Delete contacts with specified account ID from database table.
     *
     * @param accountId The account ID.
     */
    static void deleteContacts(long accountId)
    {
        DatabaseHelper.getDatabase().delete("contact", "account_id=" + accountId, null);
    }

    /**
     * Constructs a {@code ContactCache}.
     */
    private ContactCache(long accountId)
    {
        this.contactsByKey = new HashMap<>();
        // loaded becomes true at once when there is no account, otherwise when the load result
        // reaches the handler.
        this.loaded = false;
        this.loading = false;
        this.accountListeners = new LinkedHashSet<>();
        this.contactListeners = new LinkedHashSet<>();
        this.searchListeners = new LinkedHashSet<>();
        // Uses the main looper, so load results and listener notifications always run on the main
        // thread.
        this.handler = new ContactCacheHandler(this, Looper.getMainLooper());
        this.notifyChangedPending = false;
        this.notifyListenersPending = false;
        this.notifyDonePending = false;
        this.accountId = accountId;
        this.accountCache = AccountManager.getInstance();
        // Without an account there is nothing to load. Marking the cache loaded keeps put and
        // search from deferring forever.
        if (isAccountReady())
        {
            loadContacts();
        }
        else
        {
            loaded = true;
        }
    }

    /**
     * Return the contact cache for the specified account.
     *
     * @param accountId The account id.
     * @return The specified contact cache.
     */
    public static synchronized ContactCache getInstance(long accountId)
    {
        // Class lock: two callers can never create two caches for one account.
        ContactCache instance = instances.get(accountId);
        if (instance == null)
        {
            instance = new ContactCache(accountId);
            instances.put(accountId, instance);
        }

        return instance;
    }

    /**
     * Put contact to cache. The nickname of an existing contact may be replaced.
     *
     * @param localPart      The contact's local part.
     * @param domain         The contact's domain.
     * @param newNickname    The contact's nickname.
     * @param correspondTime The corresponding time with the contact; negative values become 0.
     */
    public void putContact(String localPart, String domain, String newNickname, long correspondTime)
    {
        // Silently ignored for empty address parts or a removed account.
        if (TextUtils.isEmpty(localPart) || TextUtils.isEmpty(domain) || !isAccountReady())
        {
            return;
        }

        // Before loading finishes, the call makes a round trip through a pool thread back to the
        // main handler. It repeats until loaded is true.
        if (!loaded)
        {
            ThreadPools.submitDefault(new PutContactTask(this, localPart, domain, newNickname,
                                                         correspondTime));
            return;
        }

        // Normalises input: a null nickname becomes empty and a negative time becomes 0.
        if (newNickname == null)
        {
            newNickname = "";
        }
        if (correspondTime < 0)
        {
            correspondTime = 0;
        }

        // The loader reads the cached contact, merges the new data into it, and stores the result.
        SerialTaskExecutor executor = SerialTaskExecutor.getInstance(accountId);
        PutContactLoader loader = new PutContactLoader(this, "put-contact", localPart, domain,
                                                       newNickname, correspondTime);
        executor.execute(loader);

        // Puts, searches and listings may each start a server download. downloadContacts decides
        // whether one actually runs.
        downloadContacts();
    }

    /**
     * Search contacts in specified account with the specified search string. The result will be
     * delivered through {@link SearchCallback}.
     *
     * @param searchString The string to search for.
     * @param callback     The callback to receive search result.
     */
    public void search(String searchString, SearchCallback callback)
    {
        // A null query is a caller error. A null callback is just ignored.
        if (searchString == null)
        {
            throw new IllegalArgumentException("searchString is null!");
        }

        if (callback == null)
        {
            return;
        }

        // Deferred the same way as putContact until the cache is loaded.
        if (!loaded)
        {
            ThreadPools.submitDefault(new SearchTask(this, searchString, callback));
            return;
        }

        // Passes the live map. ContactSearcher copies its values before searching on another
        // thread.
        ContactSearcher.search(searchString, accountId, contactsByKey, callback);

        downloadContacts();
    }

    /**
     * Try to add an account listener to the cache.
     *
     * @param listener The listener to be added.
     */
    public void addAccountListener(AccountListener listener)
    {
        if (listener != null)
        {
            // Insertion-ordered set: listeners are notified in registration order, and adding one
            // twice has no effect.
            accountListeners.add(listener);
        }
    }

    /**
     * Try to remove an account listener from the cache.
     *
     * @param listener The listener to be removed.
     */
    public void removeAccountListener(AccountListener listener)
    {
        if (listener != null)
        {
            accountListeners.remove(listener);
        }
    }

    /**
     * Whether this cache is loaded.
     *
     * @return True if this cache is loaded.
     */
    public boolean isLoaded()
    {
        return loaded;
    }

    /**
     * Set only by the constructor and by the handler's load result.
     */
    boolean loaded;

    /**
     * Get all contacts in this contact cache.
     *
     * @return A new list holding the cached contacts; empty if the cache isn't ready or loaded.
     */
    public List<EmailContact> getContacts()
    {
        // Returns a copy, so changing the list never touches the cache. It is empty when the
        // account is gone or loading isn't finished.
        List<EmailContact> list = new ArrayList<>();
        if (isAccountReady() && loaded)
        {
            list.addAll(contactsByKey.values());
            downloadContacts();
        }
        return list;
    }

    /**
     * Remove the contact cache with the specified account ID.
     *
     * @param accountId The specified account ID.
     */
    public static synchronized void removeAccount(long accountId)
    {
        ContactCache contactCache = instances.get(accountId);
        // Removed from the map first, so a later getInstance builds a fresh cache. The old
        // instance still posts its final notifications.
        instances.remove(accountId);
        if (contactCache != null)
        {
            contactCache.notifyContactsAdded();
            contactCache.notifyLoadDone();
        }
        AppSettings.getInstance().clearContactPreDownloaded(accountId);
        // Stored rows are deleted on a pool thread.
        ThreadPools.submitDefault(new DeleteAccountTask(accountId));
    }

    /**
     * Judge whether the account of this instance is ready.
     *
     * @return True if the account of this cache instance is ready.
     */
    final boolean isAccountReady()
    {
        // The account can be removed while tasks are in flight, so mutations check this again
        // before touching the cache.
        return accountCache.hasAccount(accountId);
    }

    /**
     * Load contacts of the specified account. Stored contact will be loaded asynchronously and a
     * main thread handler will receive callback for this operation.
     */
    private void loadContacts()
    {
        ThreadPools.submitDefault(new LoadContactsTask(this));
    }

    /**
     * Download contacts for the account. If the account have too much contacts or it's not
     * necessary, this operation will be ignored.
     */
    final void downloadContacts()
    {
        Account account = accountCache.getAccountById(accountId);
        if (account == null)
        {
            return;
        }

        // Once flagged, no download runs again until removeAccount clears the flag.
        if (AppSettings.getInstance().isContactPreDownloaded(accountId))
        {
            return;
        }

        // 500 or more cached contacts counts as enough. Setting the flag makes later calls return
        // early. DownloadContactsTask uses the same 500 as its request limit.
        if (contactsByKey.size() >= 500)
        {
            AppSettings.getInstance().setContactPreDownloaded(accountId, true);
            return;
        }

        // Prevents overlapping downloads. The handler clears loading when the result message 2
        // arrives, including on failure.
        if (!loading)
        {
            loading = true;
            ThreadPools.executeInNewThread(new DownloadContactsTask(this, account),
                                           "contact-init-download");
        }
    }

    /**
     * Notify account listeners of this account.
     */
    final void notifyContactsChanged()
    {
        if (!notifyChangedPending)
        {
            notifyChangedPending = true;
            // Posts NotifyChangedTask, which calls onAccountChanged on each account listener.
            handler.post(new NotifyChangedTask(this));
        }
    }

    /**
     * Notify contact listeners of this account.
     */
    final void notifyContactsAdded()
    {
        if (!notifyListenersPending)
        {
            notifyListenersPending = true;
            // Posts NotifyAddedTask, which calls onAdded on each contact listener.
            handler.post(new NotifyAddedTask(this));
        }
    }

    /**
     * Notify removal listeners of this account.
     */
    private void notifyLoadDone()
    {
        if (!notifyDonePending)
        {
            notifyDonePending = true;
            // Posts NotifyDoneTask, which calls onRemoved on each searchListeners entry.
            handler.post(new NotifyDoneTask(this));
        }
    }

    final long accountId;
    final AccountManager accountCache;

    /**
     * Build the case-insensitive lookup key of a contact address.
     */
    static String contactKey(String localPart, String domain)
    {
        // Locale.US keeps lowercasing the same on every device locale. Example: "Bob" and
        // "Mail.COM" give "bob_;;_mail.com".
        return localPart.toLowerCase(Locale.US) + "_;;_" + domain.toLowerCase(Locale.US);
    }

    /**
     * Generate contact key.
     *
     * @param contact The specified contact.
     * @return The key.
     */
    static String contactKey(EmailContact contact)
    {
        // Same key used by LoadContactsTask, PutContactLoader and the cache map.
        return contactKey(contact.getLocalPart(), contact.getDomain());
    }
}
