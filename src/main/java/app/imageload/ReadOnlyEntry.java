/*
 * Immutable key-value pair that WeakKeyMap.entrySet() fills with an unwrapped key and its value.
 * setValue always throws, so an entry cannot write back into the map.
 */
package app.imageload;

import java.util.Map;

class ReadOnlyEntry implements Map.Entry {
	/** 父map */
	final WeakKeyMap owner;

	/** 键 */
	final  Object key;

	/** 值 */
	final  Object value;

	ReadOnlyEntry(WeakKeyMap owner, Object key, Object value) {
		this.owner = owner;
		this.key = key;
		this.value = value;
	}

	@Override
	public Object getKey() {
		return this.key;
	}

	@Override
	public Object getValue() {
		return this.value;
	}

	@Override
	public Object setValue(Object value) {
		throw new UnsupportedOperationException();
	}
}
