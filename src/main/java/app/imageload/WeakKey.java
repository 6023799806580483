/*
 * Weak reference to a map key that is enqueued on its owning WeakKeyMap's queue once the key is
 * collected. It caches the identity hash so the entry can still be found after clearing, and it
 * counts as equal when it is the same instance or refers to the same object.
 */
package app.imageload;

import java.lang.ref.WeakReference;

class WeakKey extends WeakReference {
	/** 他的主人 */
	final  WeakKeyMap owner;
	
	/** 他的哈希键 */
	 int hash;

	/**
	 * 构造一个提供的引用、关联到给定的WeakKeyMap
	 * @param owner 所属的WeakKeyMap
	 * @param referent 被引用的键
	 */
	WeakKey(WeakKeyMap owner, Object referent) {
		super(referent, owner.queue);
		this.owner = owner;
		this.hash = System.identityHashCode(referent);
	}

	@Override
	public int hashCode() {
		return this.hash;
	}

	@Override
	public boolean equals(Object other) {
		return this == other? true : this.get() == ((WeakKey) other).get() ;    
	}
}
