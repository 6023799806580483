/*
 * Keeps an in-memory map of the email addresses in the device contacts provider, keyed by
 * lower-cased local part and domain, and serves listing and search from it. The singleton
 * registers itself as a ContentObserver and queues a first load on a ThreadPools worker. Results
 * return as messages to ContactHandler on the main looper, which swaps the map, marks the cache
 * loaded and schedules listener notifications. Provider changes start a reload at most once per 3
 * seconds, and the scheduled flags collapse repeated requests into one posted runnable.
 */
package account;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.helper.PinyinDictionary;
import com.syvafen.mail.util.ThreadPools;
import app.mail.model.EmailContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * <p>Title: LocalContactCache</p>
 * <p>Description: 联系人缓存类</p>
 */
public final class LocalContactCache extends ContentObserver {
    private static LocalContactCache instance = null;

    // ==================联系人查询参数===============================================
    private static final Uri contentUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI; // 联系人URI
    /**
     * Read by position in parseContact: index 0 becomes the display name, and index 1 is split
     * into local part and domain.
     */
    private static final String[] projection = {"display_name_alt", "data1"}; // 查询联系人所需字段
    private long lastChangeTime = 0L; // 最近一次联系人通知数据变动时间
    private long lastReloadTime = 0L; // 最近一次重载联系人数据的时间
    /**
     * ContactHandler replaces the whole map with each non-null query result. getContacts copies
     * its values, while search passes the map itself to ContactSearcher.
     */
    Map<String, EmailContact> contacts = new HashMap<String, EmailContact>(); // 联系人数据源

    /**
     * Until this is true, getContacts returns an empty list and search is deferred. ContactHandler
     * sets it after the first load message, even when that load produced no map.
     */
    boolean loaded = false; // 联系人数据是否加载完成
    /**
     * The LinkedHashSet keeps registration order and stores a listener added twice only once. The
     * notify runnables iterate a copy, so a listener may unregister inside its callback.
     */
    final Set<LoadListener> loadListeners = new LinkedHashSet<LoadListener>(); // 加载联系人时,通知所有监听者
    final Set<ContactChangeListener> changeListeners =
        new LinkedHashSet<ContactChangeListener>(); // 联系人数据变化,通知所有监听者

    Handler handler = new ContactHandler(this, Looper.getMainLooper());
    /**
     * True from scheduleReload until ScheduleReloadRunnable runs, so a burst of changes posts at
     * most one reload request.
     */
    boolean reloadScheduled = false; // 预加载联系人标记

    boolean loadNotifyScheduled = false;
    boolean changeNotifyScheduled = false;


    /**
     * 内容观察者
     * @param handler 处理者
     */
    private LocalContactCache(Handler handler) {
        super(handler);
        LightMailApplication.getInstance().getContentResolver().registerContentObserver(contentUri, true, this);
        // The constructor returns before the query finishes, so callers check isLoaded or register
        // a LoadListener.
        loadAsync(); // 加载所有联系人
    }

    public static synchronized LocalContactCache getInstance() {
        if (instance == null) {
            instance = new LocalContactCache(new Handler(Looper.getMainLooper()));
        }
        return instance;
    }

    public void addLoadListener(LoadListener l) {
        if (l != null) {
            this.loadListeners.add(l);
        }
    }

    public void removeLoadListener(LoadListener l) {
        if (l != null) {
            this.loadListeners.remove(l);
        }
    }

    public void addChangeListener(ContactChangeListener l) {
        if (l != null) {
            this.changeListeners.add(l);
        }
    }

    public void removeChangeListener(ContactChangeListener l) {
        if (l != null) {
            this.changeListeners.remove(l);
        }
    }

    public List<EmailContact> getContacts() {
        List<EmailContact> result = new ArrayList<EmailContact>();
        if (this.loaded) {
            result.addAll(this.contacts.values());
        }
        return result;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * A null query throws, and a null callback makes this a no-op. Before loading completes,
     * PostSearchRunnable hops to a worker and DeliverSearchRunnable calls search again on the
     * handler, repeating until loaded is true. After that, ContactSearcher matches against the
     * current map with the same -10L that parseContact stores in each contact.
     */
    public void search(String searchString , SearchCallback callback) {
        if (searchString == null) {
            throw new IllegalArgumentException("searchString is null!");
        }
        if (callback != null) {
            if (!loaded) {
                ThreadPools.submitTask(new PostSearchRunnable(this, searchString, callback));
            } else {
                ContactSearcher.search(searchString, -10L, contacts, callback);
            }
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Example: with lastReloadTime at 10000, a change at 12000 (gap 2000) schedules nothing.
        // One at 13500 (gap 3500) schedules a reload and moves lastReloadTime to about 13500.
        this.lastChangeTime = System.currentTimeMillis();

        // 每隔3s只加载依次联系人
        if (this.lastChangeTime - this.lastReloadTime > 3000) {
            this.lastReloadTime = System.currentTimeMillis();
            scheduleReload();
        }
    }

    private void loadAsync() {
        ThreadPools.submitTask(new LoadContactsRunnable(this));
    }

    /**
     * ScheduleReloadRunnable clears the flag and hands the query to ReloadContactsRunnable. Its
     * result arrives as message 2, which notifies change listeners but not load listeners.
     */
    private void scheduleReload() {
        if (this.reloadScheduled == false) {
            this.reloadScheduled = true;
            this.handler.post(new ScheduleReloadRunnable(this));
        }
    }

    /**
     * Several calls before the posted runnable runs produce a single onLoaded round. A call made
     * from inside a listener posts a new round, because the runnable clears the flag first.
     */
    final void notifyLoadListeners() {
        if (this.loadNotifyScheduled == false) {
            this.loadNotifyScheduled = true;
            handler.post(new NotifyLoadListenersRunnable(
                    this));
        }
    }

    final void notifyChangeListeners() {
        if (this.changeNotifyScheduled == false) {
            this.changeNotifyScheduled = true;
            handler.post(new NotifyChangeListenersRunnable(
                    this));
        }
    }

    /**
     * Example: local part "A" and domain "B.C" give "a_;;_b.c". Rows whose addresses differ only
     * in case share a key, and the later row in query order replaces the earlier one in the map.
     */
    static String keyOf(EmailContact contact) {
        return lowerKey(contact.getLocalPart(), contact.getDomain());
    }

    private static String lowerKey(String name, String domain) {
        return name.toLowerCase(Locale.US) + "_;;_" + domain.toLowerCase(Locale.US);
    }

    /**
     * Rows are read in data4 ascending order, and rows that parseContact rejects are dropped. The
     * cursor is closed in finally, and an exception reaches the calling runnable, which catches it
     * and sends a null map.
     */
    final List<EmailContact> queryContacts() {
        List<EmailContact> result = new ArrayList<EmailContact>();

        Cursor cursor = LightMailApplication.getInstance().getContentResolver().query(contentUri,
            projection, null, null, "data4 ASC");

        try {
            while (cursor.moveToNext()) {
                EmailContact contact = parseContact(cursor);
                if (contact != null) {
                    result.add(contact);
                }
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Returns null when the address does not split into exactly two parts on '@', or when any step
     * throws. For each name character it collects the dictionary's readings, or the character
     * itself when there are none, plus their first letters. combinePinyins over the reading sets
     * gives the full spellings, whose first element becomes the primary pinyin, and the combined
     * initials join the same set.
     */
    private EmailContact parseContact(Cursor cursor) {
        try {
            String name = cursor.getString(0);
            // Example: "a@b" gives two tokens and is kept. "a@b@c" gives three and "a@" gives one,
            // so both rows are skipped.
            String[] tokens = cursor.getString(1).split("@");
            if (tokens.length != 2) {
                return null;
            }
            PinyinDictionary dict = PinyinDictionary.getInstance();
            List<Set<String>> pinyinList = new ArrayList<Set<String>>();
            List<Set<String>> letterList = new ArrayList<Set<String>>();
            for (int i=0; i < name.length(); i++) {
                char character = name.charAt(i);
                Set<String> pinyins = dict.getPinyins(character);
                if (pinyins.isEmpty()) {
                    pinyins.add(String.valueOf(character));
                }
                Set<String> letters = new HashSet<String>();
                for (String pinyin : pinyins) {
                    letters.add(pinyin.substring(0, 1));
                }
                pinyinList.add(pinyins);
                letterList.add(letters);
            }
            Set<String> fullPinyins = PinyinDictionary.combinePinyins(pinyinList);
            String pinyin = null;
            if (!fullPinyins.isEmpty()) {
                pinyin = fullPinyins.iterator().next();
            }
            Set<String> mergedPinyins = PinyinDictionary.combinePinyins(letterList);
            // Added only after the primary pinyin is chosen, so the primary spelling comes from
            // the full-reading combinations alone.
            fullPinyins.addAll(mergedPinyins);

            return new EmailContact(-10L, tokens[0], tokens[1], name, fullPinyins, 0L, null, pinyin);
        } catch (Exception ignored) {
        }
        return null;
    }



}
