/*
 * Declares a cache of managed objects looked up by Key. It has separate entry points for objects
 * already in the database (flagged as in a block or not), for modified or created objects, and for
 * an adjustment once objects have been written. clear and clearBlock are its two reset operations.
 */
package com.brabetor.core.sql.audit;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;

public interface CacheManager {
	void clear();
	ManagedObject get(Key moKey);
	void addExitingMo(ManagedObject mo, boolean isInBlock);
	void addModifiedOrCreatedMo(ManagedObject mo);
	void adjustCacheSinceObjectsAreNowInDatabase();
	void clearBlock();

	/**
	 * Every method does nothing, and get returns null, so every lookup misses.
	 */
	public static final CacheManager NULL = new CacheManager() {
		@Override
		public void clear() {}
		@Override
		public ManagedObject get(Key moKey) {return null;}
		@Override
		public void addExitingMo(ManagedObject mo, boolean isInBlock) {}
		@Override
		public void addModifiedOrCreatedMo(ManagedObject mo) {}
		@Override
		public void adjustCacheSinceObjectsAreNowInDatabase() {}
		@Override
		public void clearBlock() {}
	};
}
