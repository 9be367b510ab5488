/*
 * Serves index-weight lookups from a SizeBoundedCache built with its default capacity of five
 * entries, and uses the cache's contents as the closed state.
 */
package com.brabetor.functionaltools.index.weightings.cache;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.util.KeyPair;

import java.util.Date;

public class IndexWeightingsCacheServiceImpl extends SizeBoundedCache<KeyPair<Integer, Date>, MoList> implements IndexWeightingsCacheService {
	
	@Override
	public MoList getCachedIndexWeight(KeyPair<Integer, Date> key, SizeBoundedCache.Loader<KeyPair<Integer, Date>, MoList> loader) {
		return get(key, loader);
	}

	@Override
	public boolean isClosed() {
		// Closed and empty are the same state, so a new instance reports closed until its first
		// lookup.
		return size() == 0;
	}

	@Override
	public void close() {
		clear();
	}

}
