/*
 * Keeps one in-memory cache of mail folders per account, backed by the SQLite "folder" table.
 * Creating an instance for a known account submits LoadFoldersTask to a thread pool. Its result
 * comes back as message 1 on FolderCacheHandler, which installs the map on the main thread and
 * sets loaded; until then getFolder and getFoldersByType query the database directly and keep what
 * they find. Listener notices are coalesced: each schedule method sets a posted flag and posts one
 * runnable to the main-looper handler, which clears the flag when it runs.
 */
package account;

import android.util.LongSparseArray;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import app.database.AppSettings;
import app.database.DatabaseHelper;
import com.syvafen.mail.helper.NewMailNotifier;
import com.syvafen.mail.push.PushManager;
import com.syvafen.mail.util.SerialTaskExecutor;
import com.syvafen.mail.util.ThreadPools;
import app.mail.model.FolderLocator;
import app.mail.model.FolderType;
import app.mail.model.MailFolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class FolderCache
{
	/**
	 * Holds one cache per account id. Every access in this class goes through the synchronized
	 * static methods, so the class lock guards it.
	 */
	private static final LongSparseArray<FolderCache> instances;
	/**
	 * Column order is fixed, because readFolder reads the columns by index 0 to 4. A new column
	 * must go at the end, or those indexes must change too.
	 */
	private static final String[] columns;
	final long accountId;
	/**
	 * Maps row id to folder. The handler may replace the whole map when the load finishes, so a
	 * reference held elsewhere can go stale.
	 */
	LongSparseArray<MailFolder> folders;
	/**
	 * loaded is true once the background load has been applied, or when the account was unknown at
	 * construction. loadRequested marks that requestRefresh has run.
	 */
	boolean loaded;
	boolean loadRequested;

	/**
	 * Linked sets deliver to listeners in the order they were added and ignore a listener added
	 * twice.
	 */
	final Set<FolderChangeCallback> folderListeners;
	final Set<FolderChangeListener> syncListeners;
	final Set<FolderRemovedListener> pushListeners;
	final Set<FolderResultListener> stateListeners;
	final Set<IdChangeListener> refreshListeners;

	/**
	 * Bound to the main looper, so the load merge and every posted notice run on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	final Handler handler;
    final AccountManager accountManager;

	/**
	 * Each flag is true while its notice runnable is queued. The schedule methods post nothing
	 * more until that runnable resets it.
	 */
	boolean updatePosted;
	boolean listPosted;
	/**
	 * Row ids with a queued per-folder notice. While an id is in this set, no second notice for it
	 * is posted.
	 */
	final Set<Long> pendingFolderIds;
	boolean changedPosted;
	boolean errorPosted;
	boolean refreshPosted;

	static
	{
		instances = new LongSparseArray();
		columns = new String[]{"_id", "server_name", "server_name_sep", "folder_type", "is_need_push"};
	}

	private FolderCache(final long accountId)
	{
		this.folders = new LongSparseArray();
		this.loaded = false;
		this.loadRequested = false;
		this.folderListeners = new LinkedHashSet();
		this.syncListeners = new LinkedHashSet();
		this.pushListeners = new LinkedHashSet();
		this.stateListeners = new LinkedHashSet();
		this.refreshListeners = new LinkedHashSet();
		this.handler = new FolderCacheHandler(this, Looper.getMainLooper());
		this.updatePosted = false;
		this.listPosted = false;
		this.pendingFolderIds = new HashSet();
		this.changedPosted = false;
		this.errorPosted = false;
		this.refreshPosted = false;
		this.accountId = accountId;
		this.accountManager = AccountManager.getInstance();
		// For an account the manager does not know, no load is started and the cache counts as
		// loaded and empty.
		if (this.isAccountReady())
		{
			this.loaded = false;
			this.loadFromDatabase();
		}
		else
		{
			this.loaded = true;
		}
	}

	/**
	 * Creates at most one instance per account id. The first call for an id also starts that id's
	 * background load.
	 */
	public static synchronized FolderCache getInstance(final long n)
	{
		FolderCache folderCache;
		folderCache = FolderCache.instances.get(n);

		if (folderCache == null)
		{
			folderCache = new FolderCache(n);
			FolderCache.instances.put(n, folderCache);
		}
		return folderCache;
	}


	public void addFolderListener(final FolderChangeCallback e)
	{
		if (e == null)
		{
			return;
		}
		this.folderListeners.add(e);
	}

	public void removeFolderListener(final FolderChangeCallback o)
	{
		if (o == null)
		{
			return;
		}
		this.folderListeners.remove(o);
	}


    public void addSyncListener(final FolderChangeListener e)
    {
        if (e == null)
        {
            return;
        }
        this.syncListeners.add(e);
    }

    public void removeSyncListener(final FolderChangeListener o)
    {
        if (o == null)
        {
            return;
        }
        this.syncListeners.remove(o);
    }

    public void addStateListener(final FolderResultListener e)
	{
		if (e == null)
		{
			return;
		}
		this.stateListeners.add(e);
	}

	public void removeStateListener(final FolderResultListener o)
	{
		if (o == null)
		{
			return;
		}
		this.stateListeners.remove(o);
	}

	public boolean isLoaded()
	{
		return this.loaded;
	}

	/**
	 * Returns a new list. It is empty for an unknown account, and also empty until loading
	 * finishes, because unlike getFolder there is no database fallback here.
	 */
	public List<MailFolder> getFolders()
	{
		final List<MailFolder> list = new ArrayList<MailFolder>();

		if (!this.isAccountReady())
		{
			return list;
		}

		if (this.loaded)
		{

			for (int i = 0; i < this.folders.size(); ++i)
			{
				list.add(this.folders.valueAt(i));
			}
		}
		return list;
	}

	/**
	 * Negative ids give null. After loading, only the map is consulted. Before loading, a miss is
	 * read from the database on the calling thread and kept in the map.
	 */
	public MailFolder getFolder(final long n)
	{
		MailFolder mailFolder = null;
		if (!this.isAccountReady() || n < 0L)
		{
			return mailFolder;
		}

		if (this.loaded)
		{
			return this.folders.get(n);
		}

		mailFolder = this.folders.get(n);
		if (mailFolder == null)
		{
			mailFolder = queryFolder(this.accountId, n);
			if (mailFolder != null)
			{
				this.folders.put(mailFolder.getRowId(), mailFolder);
			}
		}

		return mailFolder;
	}

	public boolean hasFolder(final long n)
	{
		return this.getFolder(n) != null;
	}

	/**
	 * Before loading, cached matches are merged with a database query by type, and
	 * MailFolder.equals decides which query rows are already in the list. A null type gives an
	 * empty list.
	 */
	public List<MailFolder> getFoldersByType(final FolderType folderType)
	{
		final List<MailFolder> list = new ArrayList<>();
		if (this.isAccountReady() && folderType != null)
		{
			if (this.loaded)
			{
				for (int i = 0; i < this.folders.size(); ++i)
				{
					final MailFolder mailFolder = this.folders.valueAt(i);
					if (mailFolder.getFolderType().equals(folderType))
					{
						list.add(mailFolder);
					}
				}
				return list;
			}

			for (int j = 0; j < this.folders.size(); ++j)
			{
				final MailFolder mailFolder2 = this.folders.valueAt(j);
				if (mailFolder2.getFolderType().equals(folderType))
				{
					list.add(mailFolder2);
				}
			}

			final List<MailFolder> foldersByType;
			foldersByType = queryFoldersByType(this.accountId, folderType);
			for (final MailFolder mailFolder3 : foldersByType)
			{
				if (mailFolder3 != null && !list.contains(mailFolder3))
				{
					list.add(mailFolder3);
					this.folders.put(mailFolder3.getRowId(), mailFolder3);
				}
			}
		}
		return list;
	}

	/**
	 * True when the folder is missing, is itself trash, or the account has no trash folder at all.
	 * For example, an inbox in an account without a trash folder counts as unusable.
	 */
	public boolean isUnusable(final long n)
	{
		final MailFolder folder = this.getFolder(n);
		return folder == null || folder.getFolderType().equals(FolderType.TRASH) || this.getFoldersByType(FolderType.TRASH).isEmpty();
	}

	/**
	 * Returns null for an unknown folder, and the same folder when the flag already matches.
	 * Otherwise a new MailFolder with the flag replaces the map entry and push is started or
	 * stopped; disabling also resets the unread count. The row update is then submitted to the
	 * thread pool.
	 */
	public MailFolder setNeedPush(final long n, final boolean syncEnabled)
	{
		MailFolder folder = this.getFolder(n);
		if (folder == null)
		{
			folder = null;
		}
		else if (folder.isSyncEnabled() != syncEnabled)
		{
			folder = new MailFolder(folder.getRowId(),
					folder.getAccountId(),
					folder.getServerName(),
					folder.getSeparator(),
					folder.getFolderType(),
					syncEnabled);

			this.folders.put(
					folder.getRowId(), folder);
			if (syncEnabled)
			{
				PushManager.INSTANCE.startPushById(this.accountId, folder.getRowId());
			}
			else
			{
				PushManager.INSTANCE.stopPush(this.accountId, folder.getRowId());
				NewMailNotifier.getInstance().resetUnreadCount(folder.getAccountId(), folder.getRowId());
			}
			ThreadPools.submitDefault(new UpdateFolderTask(this, folder));
			this.scheduleFolderItemUpdate(folder.getRowId());
			this.scheduleListUpdate();
		}
		return folder;
	}

	/**
	 * The instance leaves the map before notices are posted, so a later getInstance builds a fresh
	 * cache while the old one still notifies its own listeners. Row deletion runs on the thread
	 * pool.
	 */
	public static synchronized void removeAccount(final long n)
	{
		final FolderCache folderCache = FolderCache.instances.get(n);
		FolderCache.instances.remove(n);
		if (folderCache != null)
		{
			folderCache.scheduleListUpdate();
			folderCache.scheduleRefreshNotify();
		}

		ThreadPools.submitDefault(new DeleteAccountFoldersTask(n));
	}

	public boolean isRefreshRequested()
	{
		return this.loadRequested;
	}

	/**
	 * Acts on the first call only. When loaded, the sync starts at once. Otherwise
	 * RefreshScheduleTask goes through the thread pool and then posts RefreshFoldersTask to the
	 * main handler, which starts the sync.
	 */
	public void requestRefresh()
	{
		if (!this.loadRequested)
		{
			this.loadRequested = true;
			if (this.loaded)
			{
				this.syncFolderList();
			}
			else
			{
				ThreadPools.submitDefault(new RefreshScheduleTask(this));
			}
		}
	}

	final boolean isAccountReady()
	{
		return this.accountManager.hasAccount(this.accountId);
	}

	private void loadFromDatabase()
	{
		ThreadPools.submitDefault(new LoadFoldersTask(this));
	}

	/**
	 * Queued on the executor that SerialTaskExecutor.getInstance returns for this account id.
	 */
	final void syncFolderList()
	{
		SerialTaskExecutor.getInstance(this.accountId).execute(new SyncFolderListTask(this, "refresh-folderlist"));
	}

	/**
	 * Example: three calls before the main thread runs the queued runnable post it only once, so
	 * listeners hear about the change once.
	 */
	final void scheduleFolderUpdate()
	{
		if (!this.updatePosted)
		{
			this.updatePosted = true;
			this.handler.post(new NotifyFoldersChangedRunnable(this));
		}
	}

	final void scheduleListUpdate()
	{
		if (!this.listPosted)
		{
			this.listPosted = true;
			this.handler.post(new NotifyOtherFoldersChangedRunnable(this));
		}
	}

	private void scheduleFolderItemUpdate(final long n)
	{
		if (!this.pendingFolderIds.contains(n))
		{
			this.pendingFolderIds.add(n);
			this.handler.post(new NotifyFolderRemovedRunnable(this, n));
		}
	}

	final void scheduleStateNotify()
	{
		if (!this.changedPosted)
		{
			this.changedPosted = true;
			this.handler.post(new NotifyFolderStateTask(this));
		}
	}

	/**
	 * While an error notice is queued, later codes are dropped, so listeners get the code from the
	 * first call.
	 */
	void scheduleErrorNotify(final int n)
	{
		if (!this.errorPosted)
		{
			this.errorPosted = true;
			this.handler.post(new NotifyErrorTask(this, n));
		}
	}

	private void scheduleRefreshNotify()
	{
		if (!this.refreshPosted)
		{
			this.refreshPosted = true;
			this.handler.post(new NotifyRefreshTask(this));
		}
	}

	/**
	 * Rows come newest first, ordered by _id DESC, and rows readFolder cannot read are skipped.
	 * The cursor is closed in finally even when reading throws.
	 */
	static List<MailFolder> queryFolders(final long accountId)
	{
		final List<MailFolder> list = new ArrayList<>();
		final Cursor query = DatabaseHelper.getDatabase().query("folder",
				FolderCache.columns,
				"account_id=" + accountId,
				null,
				null,
				null,
				"_id DESC");
		try
		{
			while (query.moveToNext())
			{
				final MailFolder folder = readFolder(accountId, query);
				if (folder != null)
				{
					list.add(folder);
				}
			}
		}
		finally
		{
			query.close();
		}

		return list;
	}

	/**
	 * Folders are read before the delete because their row ids are needed to clear each folder's
	 * new-mail push count. After the delete those rows are gone.
	 */
	static void deleteAccountFolders(final long accountId)
	{
		final List<MailFolder> folders = queryFolders(accountId);
		final Iterator<MailFolder> iterator = folders.iterator();
		while (iterator.hasNext())
		{
			final MailFolder mailFolder = iterator.next();
			AppSettings.getInstance().clearNewMailPushCount(mailFolder.getAccountId(), mailFolder.getRowId());
		}

		DatabaseHelper.getDatabase().delete("folder", "account_id=" + accountId, null);
	}

	/**
	 * All deletes share one transaction. If any delete throws, setTransactionSuccessful is skipped
	 * and endTransaction rolls them all back. An empty list commits nothing.
	 */
	static void deleteFoldersByIds(final long accountId, final List<Long> list)
	{
		final SQLiteDatabase database = DatabaseHelper.getDatabase();
		database.beginTransactionNonExclusive();
		try
		{
			for (final Long value : list)
			{
				database.delete("folder", "account_id=" + accountId + " AND _id=" + (long) value, null);
			}
			database.setTransactionSuccessful();
		}
		finally
		{
			database.endTransaction();
		}
	}

	private static MailFolder queryFolder(final long accountId, final long rowId)
	{
		MailFolder folder = null;

		String selection = "account_id=" + accountId + " AND _id=" + rowId;
		final Cursor query = DatabaseHelper.getDatabase().query("folder",
				FolderCache.columns,
				selection,
				null,
				null,
				null,
				"_id DESC");
		try
		{
			if (!query.moveToNext())
			{
				return folder;
			}

			folder = readFolder(accountId, query);
		}
		finally
		{
			query.close();
		}

		return folder;
	}

	private static List<MailFolder> queryFoldersByType(final long accountId, final FolderType folderType)
	{
		final int typeId = folderType.getTypeId();
		String selection = "account_id=" + accountId + " AND folder_type=" + typeId;
		final List<MailFolder> list = new ArrayList<>();

		final Cursor query = DatabaseHelper.getDatabase().query("folder",
				FolderCache.columns,
				selection,
				null,
				null,
				null,
				"_id DESC");

		try
		{
			while (query.moveToNext())
			{
				final MailFolder folder = readFolder(accountId, query);
				if (folder != null)
				{
					list.add(folder);
				}
			}
		}

		finally
		{
			query.close();
		}

		return list;
	}

	// Returns the merged folder list (new server folders inserted) and the local folders no longer on the server
	static Pair<List<MailFolder>, List<MailFolder>> mergeFolders(final long accountId,
																																																	final String email,
																																																	List<MailFolder> list,
																																																	List<FolderLocator> serverFolders)
	{
		// When two local folders share a server name, the last one wins the map entry, and neither
		// is reported as deleted.
		final HashMap localMap = new HashMap();
		for (MailFolder localFolder : list)
		{
			for (FolderLocator serverFolder : serverFolders)
			{
				if (localFolder.getServerName().equals(serverFolder.getServerName()))
				{
					localMap.put(serverFolder.getServerName(), localFolder);
					break;
				}
			}
		}

		final ArrayList localFolders = new ArrayList();
		for (FolderLocator serverFolder : serverFolders)
		{
			MailFolder localFolder = (MailFolder) localMap.get(serverFolder.getServerName());
			if (localFolder == null)
			{
				boolean syncEnabled = false;
				if (serverFolder.getFolderType().equals(FolderType.INBOX) && !AppSettings.getInstance()
					.clearPushDisabled(email))
				{
					syncEnabled = true;
				}

				localFolder = insertFolder(accountId, serverFolder, syncEnabled);
			}

			localFolders.add(localFolder);
		}

		ArrayList deletedFolders = new ArrayList();

		for (MailFolder localFolder : list)
		{
			if (((MailFolder) localMap.get(localFolder.getServerName())) == null)
			{
				deletedFolders.add(localFolder);
			}
		}

		return new Pair(localFolders, deletedFolders);
	}

	/**
	 * An insert result below zero throws, which stops the merge, and folders inserted before it
	 * stay in the table. The new row id becomes the folder's row id.
	 */
	private static MailFolder insertFolder(final long accountId, final FolderLocator serverFolder, final boolean syncEnabled)
	{
		final ContentValues serverFolderToValues = serverFolderToValues(accountId, serverFolder, syncEnabled);
		final long insert = DatabaseHelper.getDatabase().insert("folder", null, serverFolderToValues);
		if (insert < 0L)
		{
			throw new RuntimeException("the row id returned is wrong!");
		}
		final MailFolder localFolder = new MailFolder(insert,
				accountId,
				serverFolder.getServerName(),
				serverFolder.getSeparator(),
				serverFolder.getFolderType(),
				syncEnabled);

		return localFolder;
	}

	/**
	 * Matches on both row id and account id. The values also carry _id, so the same id is written
	 * back.
	 */
	static void updateFolder(final MailFolder mailFolder)
	{
		final String s = "_id=" + mailFolder.getRowId() + " AND " + "account_id" + "=" + mailFolder.getAccountId();
		final ContentValues folderToValues = folderToValues(mailFolder);

		final SQLiteDatabase database = DatabaseHelper.getDatabase();
		database.update("folder", folderToValues, s, null);
	}

	private static ContentValues folderToValues(final MailFolder mailFolder)
	{
		final ContentValues contentValues = new ContentValues();
		contentValues.put("_id", mailFolder.getRowId());
		contentValues.put("account_id", mailFolder.getAccountId());
		contentValues.put("server_name", mailFolder.getServerName());
		contentValues.put("server_name_sep", mailFolder.getSeparator());
		contentValues.put("folder_type", mailFolder.getFolderType().getTypeId());
		contentValues.put("is_need_push", mailFolder.isSyncEnabled() ? 1 : 0);
		return contentValues;
	}

	/**
	 * No _id is put, so the database assigns the row id that insertFolder reads back.
	 */
	private static ContentValues serverFolderToValues(final long n, final FolderLocator folderLocator, final boolean b)
	{
		final ContentValues contentValues = new ContentValues();
		contentValues.put("account_id", n);
		contentValues.put("server_name", folderLocator.getServerName());
		contentValues.put("server_name_sep", folderLocator.getSeparator());
		final int typeId = folderLocator.getFolderType().getTypeId();
		contentValues.put("folder_type", typeId);
		contentValues.put("is_need_push", b ? 1 : 0);
		return contentValues;
	}

	/**
	 * Any exception while reading, including one from FolderType.fromTypeId, gives null, which the
	 * query methods skip.
	 */
	private static MailFolder readFolder(final long n, final Cursor cursor)
	{
		MailFolder mailFolder = null;
		try
		{
			final long long1 = cursor.getLong(0);
			final String string = cursor.getString(1);
			final String string2 = cursor.getString(2);
			final int int1 = cursor.getInt(3);
			final boolean b = cursor.getInt(4) != 0;
			final FolderType fromTypeId = FolderType.fromTypeId(int1);

			mailFolder = new MailFolder(long1, n, string, string2, fromTypeId, b);
		}
		catch (Exception ex)
		{
		}
		return mailFolder;
	}
}
