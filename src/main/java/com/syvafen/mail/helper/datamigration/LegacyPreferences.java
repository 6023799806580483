/*
 * Implements SharedPreferences over one SQLite table of string keys and string values, with one
 * instance per process handed out by open(). Reads are served from an in-memory map filled from
 * the table at construction. The package-level writers (writeAll, removeKey, clearAll) change the
 * table and the map together and then report each changed key to the registered listeners.
 * applyChanges runs such writes as one transaction and reloads the map when the transaction fails.
 * The typed getters parse the stored string on every call.
 */
package com.syvafen.mail.helper.datamigration;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences over the legacy app's preferences database: a table of string keys and string
 * values. The values are held in memory and every change is written through to the database.
 * The database version is 0 until the first import has been applied, then 1.
 */
public class LegacyPreferences implements SharedPreferences {

	public static final String LEGACY_DB_NAME = "qdmail_preferences.db";

	private static final String TABLE = "preferences_storage";

	private static LegacyPreferences instance;

	private final SQLiteDatabase database;

	private final Map<String, String> values = new HashMap<String, String>();

	private final Set<OnSharedPreferenceChangeListener> listeners = new LinkedHashSet<OnSharedPreferenceChangeListener>();

	/**
	 * Opens (creating it when missing) the legacy database; one instance per process.
	 */
	public static synchronized LegacyPreferences open(Context context) {
		if (instance == null) {
			instance = new LegacyPreferences(context.getApplicationContext());
		}
		return instance;
	}

	private LegacyPreferences(Context context) {
		database = context.openOrCreateDatabase(LEGACY_DB_NAME, Context.MODE_PRIVATE, null);
		// ON CONFLICT REPLACE on the key column makes insertOrThrow in writeAll overwrite an
		// existing row for the same key instead of failing.
		database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (primkey TEXT PRIMARY KEY ON CONFLICT REPLACE, value TEXT)");
		loadValues();
	}

	private void loadValues() {
		// The map is cleared first so that keys deleted from the table since the last load do not
		// stay in it; applyChanges relies on this to undo map changes when a transaction fails.
		values.clear();
		Cursor cursor = database.query(TABLE, new String[] { "primkey", "value" }, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				values.put(cursor.getString(0), cursor.getString(1));
			}
		} finally {
			cursor.close();
		}
	}

	public long getVersion() {
		return database.getVersion();
	}

	public MigrationPreferencesEditor createEditor() {
		return new MigrationPreferencesEditor(this);
	}

	/**
	 * Runs the task in one transaction. The first applied change marks the import done (version
	 * 1). When the task fails, nothing is written and the in-memory values are read back.
	 */
	synchronized void applyChanges(Runnable task) {
		boolean success = false;
		// If task throws, setTransactionSuccessful is skipped, so endTransaction rolls the table
		// back, loadValues brings the map back to the table's contents, and the exception then
		// propagates to the caller.
		database.beginTransaction();
		try {
			task.run();
			// The version only ever moves from 0 to 1, so later transactions leave it at 1.
			if (database.getVersion() == 0) {
				database.setVersion(1);
			}
			database.setTransactionSuccessful();
			success = true;
		} finally {
			database.endTransaction();
			if (!success) {
				loadValues();
			}
		}
	}

	synchronized void clearAll() {
		database.delete(TABLE, null, null);
		// The keys are copied before the map is cleared so that each removed key can still be
		// reported to the listeners.
		Set<String> keys = new LinkedHashSet<String>(values.keySet());
		values.clear();
		for (String key : keys) {
			notifyChanged(key);
		}
	}

	synchronized void removeKey(String key) {
		database.delete(TABLE, "primkey = ?", new String[] { key });
		values.remove(key);
		notifyChanged(key);
	}

	synchronized void writeAll(Map<String, String> changes) {
		for (Map.Entry<String, String> entry : changes.entrySet()) {
			ContentValues row = new ContentValues();
			row.put("primkey", entry.getKey());
			row.put("value", entry.getValue());
			database.insertOrThrow(TABLE, null, row);
			values.put(entry.getKey(), entry.getValue());
		}
		// Listeners are told only after every row is written, so a listener that reads back sees
		// the whole batch in the map.
		for (String key : changes.keySet()) {
			notifyChanged(key);
		}
	}

	private void notifyChanged(String key) {
		// Iterating a copy lets a listener unregister itself, or another listener, during the
		// callback.
		for (OnSharedPreferenceChangeListener listener : new LinkedHashSet<OnSharedPreferenceChangeListener>(listeners)) {
			listener.onSharedPreferenceChanged(this, key);
		}
	}

	@Override
	public synchronized Map<String, String> getAll() {
		// A copy, so callers cannot change the cache behind the table's back.
		return new HashMap<String, String>(values);
	}

	@Override
	public synchronized String getString(String key, String defValue) {
		String value = values.get(key);
		return value != null ? value : defValue;
	}

	/** Sets are never stored here, so the default is returned. */
	@Override
	public Set<String> getStringSet(String key, Set<String> defValues) {
		return defValues;
	}

	@Override
	public synchronized int getInt(String key, int defValue) {
		String value = values.get(key);
		// Integer.parseInt throws NumberFormatException when the stored text is not an integer;
		// the default is used only when the key is absent.
		return value != null ? Integer.parseInt(value) : defValue;
	}

	@Override
	public synchronized long getLong(String key, long defValue) {
		String value = values.get(key);
		return value != null ? Long.parseLong(value) : defValue;
	}

	@Override
	public synchronized float getFloat(String key, float defValue) {
		String value = values.get(key);
		return value != null ? Float.parseFloat(value) : defValue;
	}

	@Override
	public synchronized boolean getBoolean(String key, boolean defValue) {
		String value = values.get(key);
		// Boolean.parseBoolean gives true only for the text "true" in any letter case; any other
		// stored text gives false, not defValue.
		return value != null ? Boolean.parseBoolean(value) : defValue;
	}

	@Override
	public synchronized boolean contains(String key) {
		return values.containsKey(key);
	}

	@Override
	public Editor edit() {
		return createEditor();
	}

	@Override
	public synchronized void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public synchronized void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
		listeners.remove(listener);
	}
}
