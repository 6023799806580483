/*
 * Map whose keys are held only through WeakKey wrappers and matched by object identity rather than
 * equals(). Every operation except equals and putAll drains the shared reference queue and removes
 * entries whose keys were collected; clear drains after emptying the map. Lookups wrap the
 * argument in a fresh WeakKey, whose cached identity hash and referent match the stored wrapper.
 * entrySet and keySet return unmodifiable snapshots with the keys unwrapped, while values returns
 * the backing map's view.
 */
package app.imageload;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** 以弱引用持有键、按对象身份比较键的Map，被回收的键在每次访问时清除 */
public class WeakKeyMap<K, V> implements Map<K, V> {

	/** 引用队列 */
	final ReferenceQueue<K> queue = new ReferenceQueue<K>();

	/**
	 * Backing table keyed by WeakKey wrappers; the values are held strongly.
	 */
	private Map map = new HashMap();

	@SuppressWarnings( { "unchecked" })
	@Override
	public void clear() {
		map.clear();
		expungeStaleEntries();
	}

	@SuppressWarnings( {  })
	@Override
	public boolean containsKey(Object key) {
		expungeStaleEntries();
		return map.containsKey(new WeakKey(this, key));
	}

	@SuppressWarnings( { "unchecked" })
	@Override
	public boolean containsValue(Object value) {
		expungeStaleEntries();
		return map.containsValue(value);
	}

	@SuppressWarnings( { "unchecked" })
	@Override
	public Set<Entry<K, V>> entrySet() {
		expungeStaleEntries();
		Set set = new HashSet();
		Set entries = map.entrySet();
		for (Iterator it = entries.iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			// A key collected after the drain above reads back as null here.
			K key = (K) ((WeakKey) entry.getKey()).get();
			V value = (V) entry.getValue();
			set.add(new ReadOnlyEntry(this, key, value));
		}
		return Collections.unmodifiableSet(set);
	}

	@SuppressWarnings( { "unchecked" })
	@Override
	public Set<K> keySet() {
		expungeStaleEntries();
		Set<K> set = new HashSet<K>();

		Set keySet =map.keySet();
		for (Iterator it = keySet.iterator(); it.hasNext();) {
			WeakKey key = (WeakKey) it.next();
			K k = (K) key.get();
			set.add(k);
		}
		return Collections.unmodifiableSet(set);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(Object o) {
		// Compares the backing maps, so two maps are equal when their keys refer to the same
		// objects and their values are equal.
		return map.equals(((WeakKeyMap) o).map);
	}

	@SuppressWarnings( { "unchecked" })
	@Override
	public V get(Object key) {
		expungeStaleEntries();
		return (V) map.get(new WeakKey(this, key));
	}

	@SuppressWarnings( { "unchecked" })
	@Override
	public V put(K key, V value) {
		expungeStaleEntries();
		// If the same object is already a key, the old value is replaced and returned.
		return (V) map.put(new WeakKey(this, key), value);
	}

	@SuppressWarnings( { "unchecked" })
	@Override
	public int hashCode() {
		expungeStaleEntries();
		return map.hashCode();
	}

	@SuppressWarnings( { "unchecked" })
	@Override
	public boolean isEmpty() {
		expungeStaleEntries();
		return map.isEmpty();
	}

	@SuppressWarnings( { "unchecked" })
	@Override
	public void putAll(Map source) {
		throw new UnsupportedOperationException();
	}

	@SuppressWarnings( { "unchecked" })
	@Override
	public V remove(Object key) {
		expungeStaleEntries();
		return (V) map.remove(new WeakKey(this, key));
	}

	@SuppressWarnings( { "unchecked" })
	@Override
	public int size() {
		expungeStaleEntries();
		return map.size();
	}

	@SuppressWarnings( { "unchecked" })
	@Override
	public Collection<V> values() {
		expungeStaleEntries();
		return (Collection<V>) map.values();
	}

	private synchronized void expungeStaleEntries() {
		WeakKey key;
		for (Reference k = queue.poll(); k != null; k = queue.poll()) {
			key = (WeakKey) k;
			// The cached hash finds the bucket even though the referent is cleared, and
			// WeakKey.equals matches the stored wrapper by instance.
			map.remove(key);
		}
	}
}
