/*
 * Applies a MigrationPreferencesEditor's staged edits to its LegacyPreferences target in a fixed
 * order: an optional full clear, then key removals, then one batched write of the values that need
 * it.
 */
package com.syvafen.mail.helper.datamigration;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

class ApplyChangesTask implements Runnable {

	final MigrationPreferencesEditor editor;

	ApplyChangesTask(MigrationPreferencesEditor editor) {
		super();
		this.editor = editor;
	}

	@Override
	public void run() {
		if (this.editor.clearRequested) {
			this.editor.target.clearAll();
		}
		for (String removal : this.editor.pendingRemovals) {
			this.editor.target.removeKey(removal);
		}
		// unchanged values are skipped unless they were cleared or removed above
		Map<String, String> toBeUpdated = new HashMap<String, String>();
		for (Entry<String, String> entry : this.editor.pendingValues
				.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			// For example, original {a=1} and pending {a=1, b=2}, with no clear or removal, write
			// only b=2.
			String oldValue = this.editor.originalValues.get(key);
			// value is never null because the editor stores only non-null strings. A cleared or
			// removed key is rewritten even when unchanged, since the steps above deleted it.
			if (this.editor.clearRequested
					|| this.editor.pendingRemovals.contains(key)
					|| !value.equals(oldValue)) {
				toBeUpdated.put(key, value);
			}
		}
		this.editor.target.writeAll(toBeUpdated);
	}
}
