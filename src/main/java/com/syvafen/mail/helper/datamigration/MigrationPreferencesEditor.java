/*
 * SharedPreferences.Editor that stages edits for a LegacyPreferences store and applies them as one
 * ApplyChangesTask handed to the target. Every value is kept as a string. A snapshot of the target
 * taken at construction lets unchanged entries be skipped when changes are applied.
 */
package com.syvafen.mail.helper.datamigration;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class MigrationPreferencesEditor implements Editor {

	HashMap<String, String> pendingValues = new HashMap<String, String>();

	ArrayList<String> pendingRemovals = new ArrayList<String>();

	boolean clearRequested = false;

	/**
	 * Copy of target.getAll() taken at construction; later changes to the target do not appear
	 * here.
	 */
	Map<String, String> originalValues = new HashMap<String, String>();

	LegacyPreferences target;

	protected MigrationPreferencesEditor(LegacyPreferences target) {
		this.target = target;
		this.originalValues.putAll(target.getAll());
	}

	/**
	 * Copies another store's entries as pending strings; for example, an int 5 becomes "5".
	 * Entries with a null key or value are dropped.
	 */
	public void loadFrom(SharedPreferences preferences) {
		for (Entry<String, ?> entry : preferences.getAll().entrySet()) {
			String key = entry.getKey();
			Object object = entry.getValue();
			if (key != null && object != null) {
				this.pendingValues.put(key, object + "");
			}
		}
	}

	@Override
	public Editor clear() {
		this.clearRequested = true;
		return this;
	}

	@Override
	public void apply() {
		// apply delegates to commit, so both go through flushChanges, and the boolean result is
		// discarded.
		this.commit();
	}

	@Override
	public boolean commit() {
		boolean result = false;
		// An exception thrown while handing the task to the target gives false instead of
		// propagating.
		try {
			flushChanges();
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	public void flushChanges() {
		ApplyChangesTask task = new ApplyChangesTask(this);
		this.target.applyChanges(task);
	}

	@Override
	public Editor putBoolean(String key, boolean value) {
		this.pendingValues.put(key, value + "");
		return this;
	}

	@Override
	public Editor putFloat(String key, float value) {
		this.pendingValues.put(key, value + "");
		return this;
	}

	@Override
	public Editor putInt(String key, int value) {
		this.pendingValues.put(key, value + "");
		return this;
	}

	@Override
	public Editor putLong(String key, long value) {
		this.pendingValues.put(key, value + "");
		return this;
	}

	@Override
	public Editor putString(String key, String value) {
		// A null value queues a removal but keeps any earlier pending value for the key, which
		// ApplyChangesTask still writes after the removals.
		if (value == null) {
			remove(key);
		} else {
			this.pendingValues.put(key, value);
		}
		return this;
	}

	@Override
	public Editor putStringSet(String key, Set<String> values) {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public Editor remove(String key) {
		this.pendingRemovals.add(key);
		return this;
	}
}
